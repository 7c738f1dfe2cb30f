/*
 * Copies the launch intent's extras into a ProductOperateActivity's fields. It must run before
 * that activity's initData, which finishes when protoId is unset.
 */
package com.dralania.mokeng.module.newversion

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 将 Intent 中的参数注入 ProductOperateActivity
 */
class `ProductOperateActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val activity = target as ProductOperateActivity
    // String extras are assigned only when present, so a missing KEY_ID or KEY_URL leaves the
    // lateinit field unset.
    activity.intent.getStringExtra("KEY_ID")?.let { activity.protoId = it }
    activity.intent.getStringExtra("KEY_URL")?.let { activity.protoPic = it }
    // A missing int extra keeps the field's current value, which is 0 by default.
    activity.mPosition = activity.intent.getIntExtra("KEY_POSITION", activity.mPosition)
    activity.type = activity.intent.getIntExtra("KEY_TYPE", activity.type)
    // Always assigned, so a missing KEY_OTHER gives null.
    activity.subjectId = activity.intent.getStringExtra("KEY_OTHER")
  }
}
