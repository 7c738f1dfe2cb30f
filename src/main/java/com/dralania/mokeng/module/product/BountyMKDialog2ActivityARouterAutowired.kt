/*
 * Fills rewardResult on BountyMKDialog2Activity from the "KEY_OBJECT" intent extra. inject looks
 * up ARouter's SerializationService, parses the string into MoLiRewardResult, and assigns only a
 * non-null result. Without the service it logs an error and leaves the field unset, which initData
 * treats as missing and closes the screen.
 */
package com.dralania.mokeng.module.product

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult

class `BountyMKDialog2Activity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The target must be that activity, or the cast throws.
        val activity = target as BountyMKDialog2Activity
        if (null != serializationService) {
            serializationService!!.parseObject<MoLiRewardResult?>(
                activity.intent.getStringExtra("KEY_OBJECT"),
                object : TypeWrapper<MoLiRewardResult>() {}.type
            )?.let { activity.rewardResult = it }
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'rewardResult' in class 'BountyMKDialog2Activity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
    }
}
