package com.dralania.mokeng.app.dao

import android.content.Context

/**
 * Holds the app's greenDAO session on the database "mokeng.db"; init opens it once.
 */
class DaoManager private constructor() {
    private var session: DaoSession? = null

    /** The session; init must have run. */
    val daoSession: DaoSession
        get() = session ?: throw IllegalStateException("DaoManager.init has not run")

    @JvmName("daoSessionOf")
    fun getDaoSession(): DaoSession = daoSession

    @Synchronized
    fun init(context: Context) {
        if (session != null) return
        val helper = DaoMaster.DevOpenHelper(context.applicationContext, DB_NAME)
        session = DaoMaster(helper.writableDb).newSession()
    }

    companion object {
        private const val DB_NAME = "mokeng.db"
        private val instance = DaoManager()

        @JvmStatic
        fun getInstance(): DaoManager = instance
    }
}
