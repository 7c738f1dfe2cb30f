package com.dralania.mokeng.module.product

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BountyMK3RecordActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        // Throws ClassCastException if handed any other object.
        val target = `object` as BountyMK3RecordActivity
        // Stays null when the intent has no KEY_ID extra.
        target.productId = target.intent.getStringExtra("KEY_ID")
    }
}
