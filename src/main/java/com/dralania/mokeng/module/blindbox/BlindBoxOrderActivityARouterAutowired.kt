/*
 * Fills BlindBoxOrderActivity.mList from the launching intent by parsing its "KEY_LIST" string
 * extra through ARouter's SerializationService. The field is assigned only when parsing returns a
 * list; without the service, only an error is logged and mList stays unset, which initData answers
 * by finishing.
 */
package com.dralania.mokeng.module.blindbox

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet

class `BlindBoxOrderActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException for any other target.
        val activity = target as BlindBoxOrderActivity
        //inject mList
        if (serializationService != null) {
            // The anonymous TypeWrapper subclass keeps the generic List<BlindBoxCabinet> type
            // available at runtime for the parser.
            serializationService!!.parseObject<MutableList<BlindBoxCabinet>?>(activity.getIntent().getStringExtra("KEY_LIST"), object : TypeWrapper<List<BlindBoxCabinet>>() {}.getType())?.let { activity.mList = it }
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'mList' in class 'BlindBoxOrderActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
