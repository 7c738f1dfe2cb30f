/*
 * Copies the page index stored under "KEY_POSITION" in a BackPackFragment's arguments into its
 * position field when ARouter injection runs on it.
 */
package com.dralania.mokeng.module.lucky

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BackPackFragment$$ARouter$$Autowired` : ISyringe {
    private lateinit var serializationService: SerializationService

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val fragment = target as BackPackFragment
        // Throws if the fragment has no arguments; a missing key gives 0.
        fragment.position = fragment.arguments!!.getInt("KEY_POSITION")
    }
}
