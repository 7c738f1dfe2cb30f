/*
 * Fills NewsDetailActivity.newsInfo by parsing the intent's "KEY_OBJECT" string extra through
 * ARouter's SerializationService. It must run before the activity reads that field. If no service
 * is registered, it only logs an error and leaves the field unset, which initData then handles.
 */
package com.dralania.mokeng.module.news

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.NewsInfo

class `NewsDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as NewsDetailActivity
        if (serializationService != null) {
            // The anonymous TypeWrapper subclass keeps the NewsInfo type argument so the service
            // can rebuild the object.
            activity.newsInfo = serializationService!!.parseObject(activity.intent.getStringExtra("KEY_OBJECT"), object : TypeWrapper<NewsInfo>() {}.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'newsInfo' in class 'NewsDetailActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
