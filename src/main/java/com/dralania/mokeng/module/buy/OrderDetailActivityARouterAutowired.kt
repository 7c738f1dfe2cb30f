/*
 * Copies the route extras onto an OrderDetailActivity: "KEY_ID" into orderId, and "KEY_BOOLEAN"
 * into sell, where sell keeps its current value when that extra is absent.
 */
package com.dralania.mokeng.module.buy

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the name "<Activity>$$ARouter$$Autowired"
class `OrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        // The target must be an OrderDetailActivity, and any other type fails this cast.
        val activity: OrderDetailActivity = target as OrderDetailActivity
        activity.orderId = activity.intent.getStringExtra("KEY_ID")
        activity.sell = activity.intent.getBooleanExtra("KEY_BOOLEAN", activity.sell)
    }
}
