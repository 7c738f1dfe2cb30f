/*
 * Fills BuyHomeActivity's sell and position fields from the launching intent's extras.
 */
package com.dralania.mokeng.module.buy

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the route extras into the fields of [BuyHomeActivity].
 */
class `BuyHomeActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // inject expects a BuyHomeActivity; any other target fails the cast.
        val activity = target as BuyHomeActivity

        // The field's current value is the default, so a missing extra leaves it unchanged.
        activity.sell = activity.intent.getBooleanExtra("KEY_BOOLEAN", activity.sell)
        activity.position = activity.intent.getIntExtra("KEY_POSITION", activity.position)
    }

}
