/*
 * Maps UserInfo objects to rows of the USER_INFO SQLite table for greenDAO, keyed by the String ID
 * column. createTable and dropTable manage the schema. The two bindValues overloads copy an
 * entity's 37 fields into a prepared statement, and readKey and the two readEntity overloads copy
 * a cursor row back out. Every column has one fixed position shared by Properties, the CREATE
 * TABLE column list, the bind indexes and the cursor indexes: the cursor index is the ordinal and
 * the bind index is the ordinal plus one. Primitive int fields map to NOT NULL columns and are
 * always written, while String, Integer, Double and list fields are nullable and are written only
 * when set.
 */
package com.dralania.mokeng.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dralania.mokeng.app.data.entity.UserInfo;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
 */
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    /**
     * Same name as the quoted table name in the DDL strings below, so the constant and those
     * strings must be changed together.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which is the cursor column index relative to the
         * offset and one less than the bind index, so Address at 0 is read at offset + 0 and bound
         * at 1; the fourth argument marks the primary key, which only Id sets.
         */
        public final static Property Address = new Property(0, String.class, "address", false, "ADDRESS");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property Flag = new Property(2, int.class, "flag", false, "FLAG");
        /**
         * Gender is the only boxed Integer, so unlike the int properties its INTEGER column allows
         * NULL and reads back as null rather than a number.
         */
        public final static Property Gender = new Property(3, Integer.class, "gender", false, "GENDER");
        /**
         * Id is the primary key at ordinal 4, so readKey reads offset + 4 and both bind methods
         * use position 5; its String type matches the DAO's key type parameter.
         */
        public final static Property Id = new Property(4, String.class, "id", true, "ID");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        public final static Property NickName = new Property(6, String.class, "nickName", false, "NICK_NAME");
        public final static Property PushSwitch = new Property(7, int.class, "pushSwitch", false, "PUSH_SWITCH");
        public final static Property Role = new Property(8, int.class, "role", false, "ROLE");
        public final static Property TargetId = new Property(9, String.class, "targetId", false, "TARGET_ID");
        public final static Property Birthday = new Property(10, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Intro = new Property(11, String.class, "intro", false, "INTRO");
        public final static Property FollowNum = new Property(12, int.class, "followNum", false, "FOLLOW_NUM");
        public final static Property FansNum = new Property(13, int.class, "fansNum", false, "FANS_NUM");
        public final static Property IsFollow = new Property(14, int.class, "isFollow", false, "IS_FOLLOW");
        public final static Property Token = new Property(15, String.class, "token", false, "TOKEN");
        public final static Property RyToken = new Property(16, String.class, "ryToken", false, "RY_TOKEN");
        public final static Property UniqueId = new Property(17, String.class, "uniqueId", false, "UNIQUE_ID");
        public final static Property IsBand = new Property(18, int.class, "isBand", false, "IS_BAND");
        public final static Property InviteCode = new Property(19, String.class, "inviteCode", false, "INVITE_CODE");
        public final static Property MedalUrls = new Property(20, String.class, "medalUrls", false, "MEDAL_URLS");
        public final static Property VipLevel = new Property(21, int.class, "vipLevel", false, "VIP_LEVEL");
        public final static Property VipScore = new Property(22, int.class, "vipScore", false, "VIP_SCORE");
        public final static Property UseVipScore = new Property(23, int.class, "useVipScore", false, "USE_VIP_SCORE");
        public final static Property BgPicUrl = new Property(24, String.class, "bgPicUrl", false, "BG_PIC_URL");
        public final static Property Admin = new Property(25, int.class, "admin", false, "ADMIN");
        public final static Property SuperVip = new Property(26, int.class, "superVip", false, "SUPER_VIP");
        public final static Property SoldNum = new Property(27, int.class, "soldNum", false, "SOLD_NUM");
        public final static Property BoughtNum = new Property(28, int.class, "boughtNum", false, "BOUGHT_NUM");
        public final static Property AvatarFrame = new Property(29, String.class, "avatarFrame", false, "AVATAR_FRAME");
        /**
         * Money, Diamond and OqNum are boxed Double, so they map to nullable REAL columns and keep
         * null distinct from 0.0 when read back.
         */
        public final static Property Money = new Property(30, Double.class, "money", false, "MONEY");
        public final static Property MokengCoin = new Property(31, int.class, "mokengCoin", false, "MOKENG_COIN");
        public final static Property HomeSecret = new Property(32, int.class, "homeSecret", false, "HOME_SECRET");
        public final static Property IsRegister = new Property(33, int.class, "isRegister", false, "IS_REGISTER");
        public final static Property Diamond = new Property(34, Double.class, "diamond", false, "DIAMOND");
        public final static Property IsBandAuth = new Property(35, int.class, "isBandAuth", false, "IS_BAND_AUTH");
        /**
         * Ordinal 36 is the last, giving 37 columns; a new property would need ordinal 37, a
         * column appended to the DDL, bind index 38 in both bindValues overloads and offset + 37
         * in both readEntity overloads.
         */
        public final static Property OqNum = new Property(36, Double.class, "oqNum", false, "OQ_NUM");
    }

    /**
     * One converter instance serves both bindValues overloads and both readEntity overloads,
     * turning the List<String> of medal URLs into the TEXT stored in MEDAL_URLS and back; a null
     * list or NULL column never reaches it.
     */
    private final MedalConverter medalUrlsConverter = new MedalConverter();

    /**
     * Builds the DAO from the table config alone, with no session passed to the base class.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession to the base class together with the config.
     */
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "USER_INFO" (...),
        // so running it on an existing table does nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals, since the bind and cursor indexes
        // assume it; int fields are NOT NULL, and ID is TEXT PRIMARY KEY NOT NULL, so SQLite
        // rejects a row whose id is null.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"ADDRESS\" TEXT," + // 0: address
                "\"AVATAR\" TEXT," + // 1: avatar
                "\"FLAG\" INTEGER NOT NULL ," + // 2: flag
                "\"GENDER\" INTEGER," + // 3: gender
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 4: id
                "\"MOBILE\" TEXT," + // 5: mobile
                "\"NICK_NAME\" TEXT," + // 6: nickName
                "\"PUSH_SWITCH\" INTEGER NOT NULL ," + // 7: pushSwitch
                "\"ROLE\" INTEGER NOT NULL ," + // 8: role
                "\"TARGET_ID\" TEXT," + // 9: targetId
                "\"BIRTHDAY\" TEXT," + // 10: birthday
                "\"INTRO\" TEXT," + // 11: intro
                "\"FOLLOW_NUM\" INTEGER NOT NULL ," + // 12: followNum
                "\"FANS_NUM\" INTEGER NOT NULL ," + // 13: fansNum
                "\"IS_FOLLOW\" INTEGER NOT NULL ," + // 14: isFollow
                "\"TOKEN\" TEXT," + // 15: token
                "\"RY_TOKEN\" TEXT," + // 16: ryToken
                "\"UNIQUE_ID\" TEXT," + // 17: uniqueId
                "\"IS_BAND\" INTEGER NOT NULL ," + // 18: isBand
                "\"INVITE_CODE\" TEXT," + // 19: inviteCode
                "\"MEDAL_URLS\" TEXT," + // 20: medalUrls
                "\"VIP_LEVEL\" INTEGER NOT NULL ," + // 21: vipLevel
                "\"VIP_SCORE\" INTEGER NOT NULL ," + // 22: vipScore
                "\"USE_VIP_SCORE\" INTEGER NOT NULL ," + // 23: useVipScore
                "\"BG_PIC_URL\" TEXT," + // 24: bgPicUrl
                "\"ADMIN\" INTEGER NOT NULL ," + // 25: admin
                "\"SUPER_VIP\" INTEGER NOT NULL ," + // 26: superVip
                "\"SOLD_NUM\" INTEGER NOT NULL ," + // 27: soldNum
                "\"BOUGHT_NUM\" INTEGER NOT NULL ," + // 28: boughtNum
                "\"AVATAR_FRAME\" TEXT," + // 29: avatarFrame
                "\"MONEY\" REAL," + // 30: money
                "\"MOKENG_COIN\" INTEGER NOT NULL ," + // 31: mokengCoin
                "\"HOME_SECRET\" INTEGER NOT NULL ," + // 32: homeSecret
                "\"IS_REGISTER\" INTEGER NOT NULL ," + // 33: isRegister
                "\"DIAMOND\" REAL," + // 34: diamond
                "\"IS_BAND_AUTH\" INTEGER NOT NULL ," + // 35: isBandAuth
                "\"OQ_NUM\" REAL);"); // 36: oqNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS "USER_INFO", which succeeds even when the
        // table is absent; with false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills a greenDAO DatabaseStatement whose placeholders follow the CREATE TABLE column order;
     * positions are 1-based, so each bind index is the Property ordinal plus one. The
     * SQLiteStatement overload below repeats this mapping index for index.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Resets every placeholder to NULL first because the statement is reused across entities:
        // a null field below is simply not bound, and without the reset it would keep the previous
        // entity's value.
        stmt.clearBindings();
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(1, address);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
        // Primitive int fields are bound without a null check, matching their NOT NULL columns.
        stmt.bindLong(3, entity.getFlag());
 
        // A null gender leaves position 4 as SQL NULL rather than storing 0.
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(4, gender);
        }
 
        // A null id leaves position 5 NULL, which the NOT NULL primary key column refuses on
        // insert.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(5, id);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
        stmt.bindLong(8, entity.getPushSwitch());
        stmt.bindLong(9, entity.getRole());
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(10, targetId);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(12, intro);
        }
        stmt.bindLong(13, entity.getFollowNum());
        stmt.bindLong(14, entity.getFansNum());
        stmt.bindLong(15, entity.getIsFollow());
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(16, token);
        }
 
        String ryToken = entity.getRyToken();
        if (ryToken != null) {
            stmt.bindString(17, ryToken);
        }
 
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(18, uniqueId);
        }
        stmt.bindLong(19, entity.getIsBand());
 
        String inviteCode = entity.getInviteCode();
        if (inviteCode != null) {
            stmt.bindString(20, inviteCode);
        }
 
        // The list is converted only when non-null; a null list leaves MEDAL_URLS NULL, which
        // readEntity turns back into null without calling the converter.
        List<String> medalUrls = entity.getMedalUrls();
        if (medalUrls != null) {
            stmt.bindString(21, medalUrlsConverter.convertToDatabaseValue(medalUrls));
        }
        stmt.bindLong(22, entity.getVipLevel());
        stmt.bindLong(23, entity.getVipScore());
        stmt.bindLong(24, entity.getUseVipScore());
 
        String bgPicUrl = entity.getBgPicUrl();
        if (bgPicUrl != null) {
            stmt.bindString(25, bgPicUrl);
        }
        stmt.bindLong(26, entity.getAdmin());
        stmt.bindLong(27, entity.getSuperVip());
        stmt.bindLong(28, entity.getSoldNum());
        stmt.bindLong(29, entity.getBoughtNum());
 
        String avatarFrame = entity.getAvatarFrame();
        if (avatarFrame != null) {
            stmt.bindString(30, avatarFrame);
        }
 
        // Money at ordinal 30 binds at 31: a value of 12.5 is stored as REAL 12.5, while null
        // leaves the column NULL.
        Double money = entity.getMoney();
        if (money != null) {
            stmt.bindDouble(31, money);
        }
        stmt.bindLong(32, entity.getMokengCoin());
        stmt.bindLong(33, entity.getHomeSecret());
        stmt.bindLong(34, entity.getIsRegister());
 
        Double diamond = entity.getDiamond();
        if (diamond != null) {
            stmt.bindDouble(35, diamond);
        }
        stmt.bindLong(36, entity.getIsBandAuth());
 
        // OqNum is the last column, ordinal 36, so its bind index 37 is the highest placeholder
        // this method fills.
        Double OqNum = entity.getOqNum();
        if (OqNum != null) {
            stmt.bindDouble(37, OqNum);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload above, for a raw Android SQLiteStatement; a
     * column change must be made in both methods with the same indexes or the two write paths will
     * store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Clears earlier bindings so skipped nullable fields end up NULL, as in the other
        // overload.
        stmt.clearBindings();
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(1, address);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
        stmt.bindLong(3, entity.getFlag());
 
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(4, gender);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(5, id);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(7, nickName);
        }
        stmt.bindLong(8, entity.getPushSwitch());
        stmt.bindLong(9, entity.getRole());
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(10, targetId);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(12, intro);
        }
        stmt.bindLong(13, entity.getFollowNum());
        stmt.bindLong(14, entity.getFansNum());
        stmt.bindLong(15, entity.getIsFollow());
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(16, token);
        }
 
        String ryToken = entity.getRyToken();
        if (ryToken != null) {
            stmt.bindString(17, ryToken);
        }
 
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(18, uniqueId);
        }
        stmt.bindLong(19, entity.getIsBand());
 
        String inviteCode = entity.getInviteCode();
        if (inviteCode != null) {
            stmt.bindString(20, inviteCode);
        }
 
        // As above, the converter runs only for a non-null list and its TEXT result goes to
        // position 21.
        List<String> medalUrls = entity.getMedalUrls();
        if (medalUrls != null) {
            stmt.bindString(21, medalUrlsConverter.convertToDatabaseValue(medalUrls));
        }
        stmt.bindLong(22, entity.getVipLevel());
        stmt.bindLong(23, entity.getVipScore());
        stmt.bindLong(24, entity.getUseVipScore());
 
        String bgPicUrl = entity.getBgPicUrl();
        if (bgPicUrl != null) {
            stmt.bindString(25, bgPicUrl);
        }
        stmt.bindLong(26, entity.getAdmin());
        stmt.bindLong(27, entity.getSuperVip());
        stmt.bindLong(28, entity.getSoldNum());
        stmt.bindLong(29, entity.getBoughtNum());
 
        String avatarFrame = entity.getAvatarFrame();
        if (avatarFrame != null) {
            stmt.bindString(30, avatarFrame);
        }
 
        Double money = entity.getMoney();
        if (money != null) {
            stmt.bindDouble(31, money);
        }
        stmt.bindLong(32, entity.getMokengCoin());
        stmt.bindLong(33, entity.getHomeSecret());
        stmt.bindLong(34, entity.getIsRegister());
 
        Double diamond = entity.getDiamond();
        if (diamond != null) {
            stmt.bindDouble(35, diamond);
        }
        stmt.bindLong(36, entity.getIsBandAuth());
 
        Double OqNum = entity.getOqNum();
        if (OqNum != null) {
            stmt.bindDouble(37, OqNum);
        }
    }

    /**
     * Reads only the primary key; offset is where this table's columns start in the cursor, so
     * with offset 0 the ID is column 4 and with offset 10 it is column 14.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose parameter order must
        // follow the ordinals. Nullable columns are checked with isNull first because getString,
        // getInt and getDouble are not used to report NULL; this keeps a missing gender or money
        // as null. NOT NULL int columns are read directly.
        UserInfo entity = new UserInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // address
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // avatar
            cursor.getInt(offset + 2), // flag
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // gender
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nickName
            cursor.getInt(offset + 7), // pushSwitch
            cursor.getInt(offset + 8), // role
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // targetId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // birthday
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // intro
            cursor.getInt(offset + 12), // followNum
            cursor.getInt(offset + 13), // fansNum
            cursor.getInt(offset + 14), // isFollow
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // token
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ryToken
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // uniqueId
            cursor.getInt(offset + 18), // isBand
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // inviteCode
            cursor.isNull(offset + 20) ? null : medalUrlsConverter.convertToEntityProperty(cursor.getString(offset + 20)), // medalUrls
            cursor.getInt(offset + 21), // vipLevel
            cursor.getInt(offset + 22), // vipScore
            cursor.getInt(offset + 23), // useVipScore
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // bgPicUrl
            cursor.getInt(offset + 25), // admin
            cursor.getInt(offset + 26), // superVip
            cursor.getInt(offset + 27), // soldNum
            cursor.getInt(offset + 28), // boughtNum
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // avatarFrame
            cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30), // money
            cursor.getInt(offset + 31), // mokengCoin
            cursor.getInt(offset + 32), // homeSecret
            cursor.getInt(offset + 33), // isRegister
            cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34), // diamond
            cursor.getInt(offset + 35), // isBandAuth
            cursor.isNull(offset + 36) ? null : cursor.getDouble(offset + 36) // oqNum
        );
        return entity;
    }
     
    /**
     * Refills an existing instance through its setters with the same index-per-column rules as the
     * constructor form, so a row can be reloaded into an object that is already held elsewhere.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setAddress(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFlag(cursor.getInt(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // The key field is overwritten too, from column offset + 4.
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPushSwitch(cursor.getInt(offset + 7));
        entity.setRole(cursor.getInt(offset + 8));
        entity.setTargetId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBirthday(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIntro(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFollowNum(cursor.getInt(offset + 12));
        entity.setFansNum(cursor.getInt(offset + 13));
        entity.setIsFollow(cursor.getInt(offset + 14));
        entity.setToken(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRyToken(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUniqueId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsBand(cursor.getInt(offset + 18));
        entity.setInviteCode(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // A NULL MEDAL_URLS column yields a null list and the converter is not called.
        entity.setMedalUrls(cursor.isNull(offset + 20) ? null : medalUrlsConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setVipLevel(cursor.getInt(offset + 21));
        entity.setVipScore(cursor.getInt(offset + 22));
        entity.setUseVipScore(cursor.getInt(offset + 23));
        entity.setBgPicUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAdmin(cursor.getInt(offset + 25));
        entity.setSuperVip(cursor.getInt(offset + 26));
        entity.setSoldNum(cursor.getInt(offset + 27));
        entity.setBoughtNum(cursor.getInt(offset + 28));
        entity.setAvatarFrame(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setMoney(cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30));
        entity.setMokengCoin(cursor.getInt(offset + 31));
        entity.setHomeSecret(cursor.getInt(offset + 32));
        entity.setIsRegister(cursor.getInt(offset + 33));
        entity.setDiamond(cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34));
        entity.setIsBandAuth(cursor.getInt(offset + 35));
        // The last setter reads offset + 36, the 37th column, matching bind index 37 on the write
        // side.
        entity.setOqNum(cursor.isNull(offset + 36) ? null : cursor.getDouble(offset + 36));
     }
    
    /**
     * The key is the entity's own String id, so the rowId from the insert is not used and the id
     * is returned unchanged; for the row just inserted it equals the value bound at position 5.
     */
    @Override
    protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    public String getKey(UserInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // Unlike getKey this dereferences entity, so the caller must pass a non-null one; true
        // only means the id field is set, not that a row with that id exists.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to the greenDAO base class that UserInfo rows are updateable, which the
        // setter-based readEntity overload supports by writing into an existing instance.
        return true;
    }
    
}
