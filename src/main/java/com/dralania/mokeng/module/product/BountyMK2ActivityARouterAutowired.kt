package com.dralania.mokeng.module.product

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// Found by ARouter through its class name; fills the route extras into BountyMK2Activity.
class `BountyMK2Activity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as BountyMK2Activity
        // A missing "KEY_ID" extra leaves transId null, so getId() throws once initData runs.
        activity.transId = activity.intent.getStringExtra("KEY_ID")
    }
}
