/*
 * Implements ARouter's ISyringe, so inject can fill BlindBoxMoLiDiamondActivity's roleType from
 * its launch intent extras.
 */
package com.dralania.mokeng.module.blindbox

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BlindBoxMoLiDiamondActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any other target type. A missing KEY_TYPE leaves
        // roleType unchanged.
        var activity = target as BlindBoxMoLiDiamondActivity
        // Reads roleType from the launching intent, keeping the current value as default
        activity.roleType = activity.intent.getIntExtra("KEY_TYPE", activity.roleType)
    }
}
