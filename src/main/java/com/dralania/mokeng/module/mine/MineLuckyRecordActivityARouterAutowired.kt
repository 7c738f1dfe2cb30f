/*
 * Fills MineLuckyRecordActivity's id from the launching intent's KEY_ID string extra when ARouter
 * injects into it, after storing ARouter's SerializationService in a field.
 */
package com.dralania.mokeng.module.mine

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MineLuckyRecordActivity$$ARouter$$Autowired`:ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a MineLuckyRecordActivity, or this cast throws.
        val activity = (target as MineLuckyRecordActivity)
        activity.id = activity.intent.getStringExtra("KEY_ID")
    }
}
