package com.dralania.mokeng.app.dao

import org.greenrobot.greendao.AbstractDao

/**
 * Finds a DAO of the DaoManager session by its class.
 */
object InfoQueryUtil {
    @JvmStatic
    fun <T : AbstractDao<*, *>> getInfoDao(daoClass: Class<T>): T {
        val dao = DaoManager.getInstance().daoSession.allDaos.firstOrNull { daoClass.isInstance(it) }
            ?: throw IllegalArgumentException("no DAO ${daoClass.name} in the session")
        return daoClass.cast(dao)!!
    }
}
