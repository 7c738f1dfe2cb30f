/*
 * Shows a prompt that cannot be cancelled, asking the user to link a payment account, and performs
 * the linking. Tapping the button fetches a signed auth string from aliLoginSign, runs the Alipay
 * AuthTask on a worker thread, and hands a non-blank userId and authCode to userBand. A second
 * route arrives over EventBus on the TAG_WeChartLogin tag: weLogin turns the code into an openId,
 * which is bound with type 21. Both routes end by dismissing and posting on TAG_UserBand_Success.
 * Registration in onCreate is paired with unregister in onDestroy.
 */
package com.dralania.mokeng.widget

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.alipay.sdk.app.AuthTask
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.AuthResult
import com.dralania.mokeng.app.utils.ProgressSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.core.RxErrorHandler

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class BandAliDialog2 : DialogFragment(){

    /**
     * Set in onCreate. Every network call is skipped through ?.let while it is null.
     */
    private var repositoryManager: IRepositoryManager? = null

    private var errorHandler: RxErrorHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册事件
        EventBus.getDefault().register(this)
        //修改dialog透明样式
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // Both come from the app component reached through the context, so they are read here and
        // reused by every request.
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.widget_dialog_band_ali, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel, outside taps and back presses are all blocked, so only the close icon or a
        // successful bind removes the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        //屏蔽返回键
        dialog?.setOnKeyListener { _, i, _ -> i == KeyEvent.KEYCODE_BACK }
        //标题
        requireView().findViewById<TextView>(R.id.band_title).text = resources.getString(R.string.band_title,
            resources.getString(R.string.zhifubao))
        //描述
        requireView().findViewById<TextView>(R.id.band_content).text =  "当前无法发送私聊消息，您尚未绑定支付宝账户，为保证你的帐号安全请绑定支付宝"
        //图标
        requireView().findViewById<ImageView>(R.id.band_icon).setImageResource(R.mipmap.ic_zhifubao_pop)
        //btn
        requireView().findViewById<TextView>(R.id.band_btn).setBackgroundResource(R.drawable.shape_c_00a0e9_12)
        //关闭点击
        requireView().findViewById<ImageView>(R.id.band_close).setOnClickListener {
            // Closing also finishes the host activity, so declining to bind leaves the screen that
            // asked for it.
            dismiss()
            activity?.finish()
        }
        //去绑定
        requireView().findViewById<TextView>(R.id.band_btn).setOnClickListener {
            repositoryManager?.let {
                //获取登录信息
                it.obtainRetrofitService(UserService::class.java)
                    .aliLoginSign()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { r -> r.result }
                    .subscribe(object : ProgressSubscriber<String>(activity, errorHandler) {
                        // authV2 blocks until authorization returns, so it runs on a new plain
                        // thread rather than on the main thread where onNext is delivered.
                        override fun onNext (str:String) {
                            super.onNext(str)
                            val runnable = Runnable {
                                val authTask = AuthTask(activity)
                                val authResult = authTask.authV2(str, true)
                                val payResult = AuthResult(authResult, true)
                                // When either field is blank, nothing further happens and the
                                // dialog stays open.
                                if (payResult.userId.isNullOrBlank() || payResult.authCode.isNullOrBlank()) {
                                } else {
                                    userBand(payResult)
                                }
                            }
                            Thread(runnable).start()
                        }
                    })
            }
        }

    }

    /**
     * Sends the authorization result to the bind endpoint with type 0 and the keys uniqueId and
     * auth_code. It is called from the worker thread in onNext, but observeOn still delivers the
     * response on the main thread.
     */
    private fun userBand(authResult: AuthResult){
        repositoryManager?.let {
            //绑定账户
            val map = mutableMapOf<String, Any>()
            map["uniqueId"] = authResult.userId
            map["type"] = 0
            map["auth_code"] = authResult.authCode
            it.obtainRetrofitService(UserService::class.java)
                .userBand(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { true }
                .subscribe(object : ProgressSubscriber<Boolean>(activity,errorHandler) {
                    override fun onNext (t:Boolean) {
                        super.onNext(t)
                        // Marks the cached user kept under the UserInfo key as bound and persists
                        // it via saveToken. If there is no cache entry, this step is skipped.
                        val userInfo = ArmsUtils.obtainAppComponentFromContext(context).extras()[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?
                        userInfo?.apply {
                            this.isBandAuth = 1
                            context?.saveToken(userInfo)
                        }
                        showToast("绑定成功")
                        // dismissAllowingStateLoss still dismisses if the fragment state was
                        // already saved while the request ran.
                        dismissAllowingStateLoss()
                        EventBus.getDefault().post("绑定成功", "TAG_UserBand_Success")
                    }
                })
        }
    }

    /**
     * Handles a code posted on TAG_WeChartLogin while this dialog is registered. flatMap chains
     * weLogin and the bind of the returned openId into one stream, so a failure in either step
     * reaches the same ProgressSubscriber.
     */
    @Subscriber(tag = "TAG_WeChartLogin")
    fun weChatLoginEvent(code: String){
        repositoryManager?.let {
            //获取登录信息
            val map = mutableMapOf<String, Any>()
            map["code"] = code
            it.obtainRetrofitService(UserService::class.java)
                .weLogin(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { r -> r.result }
                .flatMap { res ->
                    val bandMap = mutableMapOf<String, Any>()
                    bandMap["uniqueId"] = res.entity.openId
                    bandMap["type"] = 21
                    it.obtainRetrofitService(UserService::class.java)
                        .userBand(bandMap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { true }
                }
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    override fun onNext(t: Boolean) {
                        super.onNext(t)
                        showToast("绑定成功")
                        dismissAllowingStateLoss()
                        EventBus.getDefault().post("绑定成功", "TAG_UserBand_Success")
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the event bus stops holding and calling this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(): BandAliDialog2{
            return BandAliDialog2()
        }
    }

}
