/*
 * Holds one shared entry whose model and activity a caller sets before pay(). pay reads both once,
 * so a later setter does not change a payment already running. Every registered listener hears
 * each result, whichever screen started the payment.
 */
package com.dralania.mokeng.app.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Pays a signed Alipay order string (the model) with the Alipay SDK on a worker thread and
 * reports resultStatus as errCode (type 0; 9000 is success) on the main thread.
 */
class AliPayEntry {
    var model: String? = null
    var activity: Activity? = null
    private val listeners = CopyOnWriteArrayList<OnPayListener>()

    @JvmName("putModel")
    fun setModel(model: String?) {
        this.model = model
    }

    @JvmName("putActivity")
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun registerListener(listener: OnPayListener) {
        // Registering the same listener twice is ignored, so it is called once per result.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregisterListener(listener: OnPayListener) {
        listeners.remove(listener)
    }

    fun pay() {
        val act = activity
        val orderInfo = model
        // A missing activity or an empty order fails at once with 4000 and an empty message, still
        // posted to the main thread.
        if (act == null || orderInfo.isNullOrEmpty()) {
            notifyResult(FAILED, "")
            return
        }
        thread {
            val result = try {
                PayTask(act).payV2(orderInfo, true)
            } catch (e: Throwable) {
                null
            }
            // An SDK exception, or a missing or non-numeric resultStatus, also reads as 4000; memo
            // becomes the message.
            val status = result?.get("resultStatus")?.toIntOrNull() ?: FAILED
            notifyResult(status, result?.get("memo") ?: "")
        }
    }

    private fun notifyResult(errCode: Int, result: String) {
        Handler(Looper.getMainLooper()).post {
            for (listener in listeners.toList()) listener.onPayResult(0, errCode, result)
        }
    }

    companion object {
        // Alipay's "order failed" status
        private const val FAILED = 4000
        private val instance = AliPayEntry()

        @JvmStatic
        fun getInstance(): AliPayEntry = instance
    }
}
