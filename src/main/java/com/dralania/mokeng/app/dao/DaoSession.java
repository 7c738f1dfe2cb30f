/*
 * Opens one unit of work on the database. Each DAO gets its own copy of the master's config with
 * the chosen identity scope and is registered under its entity class.
 */
package com.dralania.mokeng.app.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.dralania.mokeng.app.socket.SocketInfo;
import com.dralania.mokeng.app.data.entity.UserInfo;

import com.dralania.mokeng.app.dao.SocketInfoDao;
import com.dralania.mokeng.app.dao.UserInfoDao;


/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig socketInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    private final SocketInfoDao socketInfoDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that this session's identity scope is not shared with other sessions made from
        // the same master.
        socketInfoDaoConfig = daoConfigMap.get(SocketInfoDao.class).clone();
        socketInfoDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        socketInfoDao = new SocketInfoDao(socketInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        // Lets session-wide calls pick the DAO from the entity's class.
        registerDao(SocketInfo.class, socketInfoDao);
        registerDao(UserInfo.class, userInfoDao);
    }
    
    /**
     * Drops the cached entities of both DAOs, so the next load reads rows from the database again.
     */
    public void clear() {
        socketInfoDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
    }

    public SocketInfoDao getSocketInfoDao() {
        return socketInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
