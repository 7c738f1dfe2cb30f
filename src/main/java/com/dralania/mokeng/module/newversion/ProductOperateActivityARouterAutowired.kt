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
    val substitute = target as ProductOperateActivity
    // Assigns only when the extra exists. Otherwise protoId stays uninitialized, which initData
    // checks for.
    substitute.intent.getStringExtra("KEY_ID")?.let { substitute.protoId = it }
    substitute.intent.getStringExtra("KEY_URL")?.let { substitute.protoPic = it }
    // A missing extra keeps the field's current value, 0 by default.
    substitute.mPosition = substitute.intent.getIntExtra("KEY_POSITION", substitute.mPosition)
    substitute.type = substitute.intent.getIntExtra("KEY_TYPE", substitute.type)
    // A missing extra sets subjectId to null.
    substitute.subjectId = substitute.intent.getStringExtra("KEY_OTHER")
  }
}
