/*
 * Supplies the SocketInfoDao from the DaoManager singleton's session, looking it up again on every
 * invocation.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.dao.DaoManager
import com.dralania.mokeng.app.dao.SocketInfoDao

internal object MKLuckySocketInfoDaoProvider : Function0<SocketInfoDao> {
    override fun invoke(): SocketInfoDao {
        return DaoManager.getInstance().daoSession.socketInfoDao
    }
}
