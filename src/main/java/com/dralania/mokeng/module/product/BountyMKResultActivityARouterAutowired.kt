/*
 * Sets BountyMKResultActivity.rewardResult by parsing the KEY_OBJECT string extra with ARouter's
 * SerializationService. inject looks up the service on every call and casts the target. When no
 * service is registered it only logs, leaving the lateinit field unassigned.
 */
package com.dralania.mokeng.module.product

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult

class `BountyMKResultActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as BountyMKResultActivity
        if (null != serializationService) {
            // The anonymous TypeWrapper subclass keeps the generic type MoLiRewardResult available
            // at runtime for the parser.
            activity.rewardResult = serializationService!!.parseObject(activity.intent.getStringExtra("KEY_OBJECT"), object : TypeWrapper<MoLiRewardResult?>() {
            }.getType())
        } else {
            // Without the service the field stays unset, so the activity's later reads of
            // rewardResult would throw.
            Log.e("ARouter::", "You want automatic inject the field 'rewardResult' in class 'BountyMKResultActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
