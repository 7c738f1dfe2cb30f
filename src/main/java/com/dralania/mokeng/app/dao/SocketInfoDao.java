/*
 * Maps SocketInfo objects to rows of the SOCKET_INFO table and back. Writing goes through
 * bindValues, which fills statement parameters 1 to 8. Reading goes through readEntity at a cursor
 * offset, with columns 0 to 7 in the same order as Properties and createTable, so all four must
 * change together. The primary key is the entity's own string id rather than a SQLite row id, and
 * customMessage is stored as text through CustomMsgConverter.
 */
package com.dralania.mokeng.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralania.mokeng.app.socket.SocketInfoMoLi;

import com.dralania.mokeng.app.socket.SocketInfo;

/** 
 * DAO for table "SOCKET_INFO".
*/
public class SocketInfoDao extends AbstractDao<SocketInfo, String> {

    public static final String TABLENAME = "SOCKET_INFO";

    /**
     * Properties of entity SocketInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which the offsets in readEntity use; true
         * marks the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property ChatRoomId = new Property(2, String.class, "chatRoomId", false, "CHAT_ROOM_ID");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property CustomMessageTitle = new Property(5, String.class, "customMessageTitle", false, "CUSTOM_MESSAGE_TITLE");
        public final static Property CustomMessage = new Property(6, String.class, "customMessage", false, "CUSTOM_MESSAGE");
        /**
         * A primitive int, so the column is NOT NULL and bindValues always binds it.
         */
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
    }

    /**
     * One converter per DAO, used both when binding and when reading customMessage.
     */
    private final CustomMsgConverter customMessageConverter = new CustomMsgConverter();

    public SocketInfoDao(DaoConfig config) {
        super(config);
    }
    
    public SocketInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID, USER_ID, CHAT_ROOM_ID, CUSTOM_MESSAGE and TYPE are NOT NULL; AVATAR, MESSAGE and
        // CUSTOM_MESSAGE_TITLE may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"SOCKET_INFO\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" TEXT NOT NULL ," + // 1: userId
                "\"CHAT_ROOM_ID\" TEXT NOT NULL ," + // 2: chatRoomId
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"MESSAGE\" TEXT," + // 4: message
                "\"CUSTOM_MESSAGE_TITLE\" TEXT," + // 5: customMessageTitle
                "\"CUSTOM_MESSAGE\" TEXT NOT NULL ," + // 6: customMessage
                "\"TYPE\" INTEGER NOT NULL );"); // 7: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOCKET_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SocketInfo entity) {
        // The statement is reused across entities, and null fields are not bound below. Without
        // clearing, an entity with a null avatar would be written with the previous entity's
        // avatar.
        stmt.clearBindings();
        // Parameter indices are 1-based: property 0 (id) binds at 1, and property 7 (type) binds
        // at 8.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getChatRoomId());
 
        // Optional fields are bound only when present; otherwise the parameter stays NULL after
        // clearBindings.
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        String customMessageTitle = entity.getCustomMessageTitle();
        if (customMessageTitle != null) {
            stmt.bindString(6, customMessageTitle);
        }
        stmt.bindString(7, customMessageConverter.convertToDatabaseValue(entity.getCustomMessage()));
        // The int is widened to long for the INTEGER column.
        stmt.bindLong(8, entity.getType());
    }

    /**
     * Same binding for the plain Android statement; both overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SocketInfo entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getChatRoomId());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        String customMessageTitle = entity.getCustomMessageTitle();
        if (customMessageTitle != null) {
            stmt.bindString(6, customMessageTitle);
        }
        stmt.bindString(7, customMessageConverter.convertToDatabaseValue(entity.getCustomMessage()));
        stmt.bindLong(8, entity.getType());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is at offset + 0.
        return cursor.getString(offset + 0);
    }    

    @Override
    public SocketInfo readEntity(Cursor cursor, int offset) {
        // Required columns are read directly, while nullable ones go through isNull so that a NULL
        // comes back as null.
        SocketInfo entity = new SocketInfo( //
            cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // userId
            cursor.getString(offset + 2), // chatRoomId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // customMessageTitle
            customMessageConverter.convertToEntityProperty(cursor.getString(offset + 6)), // customMessage
            cursor.getInt(offset + 7) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SocketInfo entity, int offset) {
        // Fills an existing entity in place, in the same column order as the constructor call
        // above.
        entity.setId(cursor.getString(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setChatRoomId(cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCustomMessageTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCustomMessage(customMessageConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setType(cursor.getInt(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(SocketInfo entity, long rowId) {
        // The key is the entity's own id and the SQLite row id is ignored, so id must be set
        // before insert.
        return entity.getId();
    }
    
    @Override
    public String getKey(SocketInfo entity) {
        // A null entity has a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SocketInfo entity) {
        // An entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows stored rows to be updated by key.
        return true;
    }
    
}
