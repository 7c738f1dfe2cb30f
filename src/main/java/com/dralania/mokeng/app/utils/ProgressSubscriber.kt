package com.dralania.mokeng.app.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import io.reactivex.disposables.Disposable
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * An ErrorHandleSubscriber that shows a progress dialog over the given Activity while the request
 * runs: from onSubscribe until the first onNext, an error or completion. Errors still go to the
 * RxErrorHandler. Without an Activity (or with a finishing one) no dialog is shown.
 * Subclasses that override onNext, onError or onComplete call super.
 */
open class ProgressSubscriber<T>(context: Context?, errorHandler: RxErrorHandler?) :
    ErrorHandleSubscriber<T>(errorHandler) {

    private val progressHost: Activity? = context as? Activity
    private val progressHandler = Handler(Looper.getMainLooper())
    private var progressDialog: Dialog? = null
    private var progressFinished = false

    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        runOnMain { showDialog() }
    }

    override fun onNext(t: T) {
        runOnMain { hideDialog() }
    }

    override fun onError(t: Throwable) {
        runOnMain { hideDialog() }
        super.onError(t)
    }

    override fun onComplete() {
        runOnMain { hideDialog() }
        super.onComplete()
    }

    private fun showDialog() {
        val act = progressHost ?: return
        if (progressFinished || progressDialog != null || act.isFinishing || act.isDestroyed) return
        progressDialog = Dialog(act).apply {
            setContentView(ProgressBar(act))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun hideDialog() {
        progressFinished = true
        val d = progressDialog ?: return
        progressDialog = null
        val act = progressHost
        if (d.isShowing && act != null && !act.isDestroyed) d.dismiss()
    }

    private fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else progressHandler.post(action)
    }
}
