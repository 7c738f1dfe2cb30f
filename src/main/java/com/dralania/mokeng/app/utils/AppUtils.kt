package com.dralania.mokeng.app.utils

import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils

object AppUtils {
    /**
     * The app's repository manager, for code without a screen; SearchPoint.context must be set.
     */
    @JvmStatic
    fun createRepositoryManager(): IRepositoryManager =
        ArmsUtils.obtainAppComponentFromContext(SearchPoint.context).repositoryManager()
}
