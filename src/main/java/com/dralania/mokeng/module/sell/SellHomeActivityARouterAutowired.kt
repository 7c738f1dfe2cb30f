/*
 * Copies the "KEY_TYPE" int extra from the launching intent into SellHomeActivity.type when the
 * activity is injected.
 */
package com.dralania.mokeng.module.sell

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SellHomeActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as SellHomeActivity

        // If the extra is missing, the field keeps its current value, which is 0 by default.
        activity.type = activity.intent.getIntExtra("KEY_TYPE", activity.type)
    }
}
