/*
 * Copies the "KEY_ATTACH" double extra from the launching intent into
 * `Balance2GoldActivity.userMoney`, and keeps the field's current value when the extra is absent.
 */
package com.dralania.mokeng.module.main

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the "$$ARouter$$Autowired" class-name suffix
class `Balance2GoldActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any other target type.
        val activity = target as Balance2GoldActivity
        activity.userMoney = activity.intent.getDoubleExtra("KEY_ATTACH", activity.userMoney)
    }
}
