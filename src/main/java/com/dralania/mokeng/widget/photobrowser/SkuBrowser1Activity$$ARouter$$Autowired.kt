/*
 * Copies launch extras from a SkuBrowser1Activity's intent into its fields. The object under
 * KEY_OBJECT is parsed through a SerializationService obtained from ARouter, and KEY_POSITION and
 * KEY_TYPE are read as ints.
 */
package com.dralania.mokeng.widget.photobrowser

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.LuckDetail

class `SkuBrowser1Activity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    // The service is looked up on every call. If none is found, luckDetail is left unset and only
    // an error is logged.
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val activity = target as SkuBrowser1Activity
    if (null != serializationService) {
      activity.luckDetail = serializationService!!.parseObject(activity.intent.getStringExtra("KEY_OBJECT"), object : TypeWrapper<LuckDetail>() {}.type)
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'luckDetail' in class 'SkuBrowser1Activity' , then you should implement 'SerializationService' to support object auto inject!")
    }
    // A missing extra leaves the field at its current value, because that value is passed as the
    // default.
    activity.position = activity.intent.getIntExtra("KEY_POSITION", activity.position)
    activity.type = activity.intent.getIntExtra("KEY_TYPE", activity.type)

  }
}
