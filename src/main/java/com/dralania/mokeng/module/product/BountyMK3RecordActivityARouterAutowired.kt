/*
 * Sets BountyMK3RecordActivity's productId from the string extra "KEY_ID" on the activity's
 * intent.
 */
package com.dralania.mokeng.module.product

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BountyMK3RecordActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        // The cast throws if target is not a BountyMK3RecordActivity. If the extra is missing,
        // productId is set to null.
        val activity = target as BountyMK3RecordActivity
        activity.productId = activity.intent.getStringExtra("KEY_ID")
    }
}
