/*
 * Fills WebActivity.url from the launching intent's "KEY_URL" extra when ARouter injects the
 * activity; a missing extra leaves it null, which initData then rejects.
 */
package com.dralania.mokeng.module.web

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as WebActivity
        activity.url = activity.intent.getStringExtra("KEY_URL")
    }

}
