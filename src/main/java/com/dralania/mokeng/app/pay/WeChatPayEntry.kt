package com.dralania.mokeng.app.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.dralania.mokeng.app.WeiXinHelper
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Pays a WeChatPayModel through the WeChat app. WeChat answers in WXPayEntryActivity, which calls
 * notifyResult on getInstance(); the listeners are shared by all entries, so a listener registered
 * on any entry gets it (type 1). notifyResult(CLEAR, …) drops the listeners left from an earlier
 * payment without telling them. Without the WeChat app the payment fails at once (errCode -1).
 */
class WeChatPayEntry {
    var model: WeChatPayModel? = null
    var activity: Activity? = null

    @JvmName("putModel")
    fun setModel(model: WeChatPayModel?) {
        this.model = model
    }

    @JvmName("putActivity")
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun registerListener(listener: OnPayListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregisterListener(listener: OnPayListener) {
        listeners.remove(listener)
    }

    fun pay() {
        val act = activity
        val payModel = model
        if (act == null || payModel == null) {
            notifyResult(-1, "")
            return
        }
        if (!WXAPIFactory.createWXAPI(act, null).isWXAppInstalled) {
            notifyResult(-1, "未安装微信")
            return
        }
        WeiXinHelper.pay(act, payModel)
    }

    fun notifyResult(errCode: Int, result: String) {
        if (errCode == CLEAR) {
            listeners.clear()
            return
        }
        val deliver = {
            for (listener in listeners.toList()) listener.onPayResult(1, errCode, result)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) deliver() else Handler(Looper.getMainLooper()).post(deliver)
    }

    companion object {
        const val CLEAR = -9876
        private val listeners = CopyOnWriteArrayList<OnPayListener>()
        private val instance = WeChatPayEntry()

        @JvmStatic
        fun getInstance(): WeChatPayEntry = instance
    }
}
