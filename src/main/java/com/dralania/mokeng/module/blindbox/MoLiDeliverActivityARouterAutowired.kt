/*
 * Fills MoLiDeliverActivity.mList from the KEY_LIST string extra by asking ARouter for a
 * SerializationService and parsing the string as a List<BlindBoxCabinet>. Without a service it
 * only logs an error. A null parse result also leaves mList unset.
 */
package com.dralania.mokeng.module.blindbox

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet

class `MoLiDeliverActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    val service = ARouter.getInstance().navigation(SerializationService::class.java)
    serializationService = service
    val activity = target as MoLiDeliverActivity
    if (service != null) {
      // The anonymous TypeWrapper subclass carries the full generic type, so the parser builds
      // BlindBoxCabinet elements rather than an untyped list.
      service.parseObject<List<BlindBoxCabinet>>(activity.intent.getStringExtra("KEY_LIST"), object : TypeWrapper<List<BlindBoxCabinet>>() {}.type)?.let { activity.mList = it }
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'mList' in class 'MoLiDeliverActivity' , then you should implement 'SerializationService' to support object auto inject!")
    }
  }
}
