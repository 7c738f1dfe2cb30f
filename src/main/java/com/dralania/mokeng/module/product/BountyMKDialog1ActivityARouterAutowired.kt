/*
 * Fills BountyMKDialog1Activity's fields from its launching intent: rewardResult is parsed from
 * the KEY_OBJECT string through ARouter's SerializationService, and the two flags come from
 * boolean extras.
 */
package com.dralania.mokeng.module.product

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult

class `BountyMKDialog1Activity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as BountyMKDialog1Activity
        val service = serializationService
        // Without a SerializationService only an error is logged and rewardResult stays unset,
        // which initData handles by finishing.
        if (service != null) {
            service.parseObject<MoLiRewardResult?>(activity.intent.getStringExtra("KEY_OBJECT"),
                object : TypeWrapper<MoLiRewardResult>() {}.type)?.let { activity.rewardResult = it }
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'rewardResult' in class 'BountyMKDialog1Activity' , then you should implement 'SerializationService' to support object auto inject!")
        }
        // Current field values serve as defaults, so a missing extra leaves the flag at false.
        activity.onceTry = activity.intent.getBooleanExtra("KEY_BOOLEAN", activity.onceTry)
        activity.fromCabinet = activity.intent.getBooleanExtra("KEY_OTHER", activity.fromCabinet)
    }
}
