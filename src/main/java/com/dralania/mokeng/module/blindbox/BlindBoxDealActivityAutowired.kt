/*
 * Injects BlindBoxDealActivity's productType from the launching intent's "KEY_ATTACH" int extra,
 * keeping the field's current value as the default when that extra is absent.
 */
package com.dralania.mokeng.module.blindbox

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BlindBoxDealActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(obj: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = obj as BlindBoxDealActivity
        activity.productType = activity.intent.getIntExtra("KEY_ATTACH", activity.productType)
    }
}
