/*
 * Shows a dialog that links the signed-in user to either an Alipay account (type 0) or WeChat (any
 * other type), and sends the bind request to the server. In onCreate the dialog reads its type,
 * registers on the EventBus and fetches the repository and error handler from the app component.
 * Pressing the button takes one of two paths. Type 0 fetches a signed string, runs the Alipay
 * AuthTask with it and passes the result to userBand. The other types call WeiXinHelper and bind
 * later in weChatLoginEvent. Both paths end by showing a toast, dismissing the dialog and posting
 * TAG_UserBand_Success.
 */
package com.dralania.mokeng.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.alipay.sdk.app.AuthTask
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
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

class BandAliDialog : DialogFragment() {

    /**
     * Set in onCreate; every network call is skipped when it is null.
     */
    private var repositoryManager: IRepositoryManager? = null

    private var errorHandler: RxErrorHandler? = null

    /**
     * Selects the provider everywhere in the dialog: 0 means Alipay and any other value means
     * WeChat.
     */
    private var type = 0

    companion object {
        @JvmStatic
        fun newInstance() = BandAliDialog()

        @JvmStatic
        fun newInstance(type: Int) = BandAliDialog().apply {
            // The no-argument factory sets no arguments, so onCreate falls back to type 0.
            arguments = bundleOf("KEY_TYPE" to type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must come before any WeChat login event can reach weChatLoginEvent, and
        // onDestroy undoes it.
        EventBus.getDefault().register(this)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // If the key is missing, getInt also returns 0, so a missing argument always means the
        // Alipay path.
        this.type = arguments?.getInt("KEY_TYPE") ?: 0

        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_band_ali, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider name fills both placeholders of band_content and the one placeholder of
        // band_title.
        val ali = resources.getString(if (type == 0) R.string.zhifubao else R.string.wexin)
        requireView().findViewById<TextView>(R.id.band_title).text = String.format(resources.getString(R.string.band_title), ali);
        requireView().findViewById<TextView>(R.id.band_content).text = String.format(resources.getString(R.string.band_content), ali, ali);
        requireView().findViewById<ImageView>(R.id.band_icon).setImageResource(if (type == 0) R.mipmap.ic_zhifubao_pop else R.mipmap.ic_wechat_pop)
        requireView().findViewById<TextView>(R.id.band_btn).setBackgroundResource(if (type == 0) R.drawable.shape_c_00a0e9_12 else R.drawable.shape_c_22ac38_12)
        requireView().findViewById<ImageView>(R.id.band_close).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.band_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (type == 0) {
                    // Gets the server-signed auth string first, because AuthTask.authV2 needs it
                    // as its input.
                    repositoryManager?.let { manager ->
                        manager.obtainRetrofitService(UserService::class.java).aliLoginSign()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                                .subscribe(object : ProgressSubscriber<String>(activity, errorHandler) {
                                    override fun onNext(str: String) {
                                        super.onNext(str)
                                        // authV2 blocks, so the Alipay auth runs off the main thread
                                        Thread {
                                            val authTask = AuthTask(activity)
                                            val result = authTask.authV2(str, true)
                                            val authResult = AuthResult(result, true)
                                            // If either the user id or the auth code is blank,
                                            // nothing further happens. That covers a cancelled or
                                            // failed authorisation, and the dialog stays open with
                                            // no message.
                                            if (!authResult.userId.isNullOrBlank() && !authResult.authCode.isNullOrBlank()) {
                                                // Called from the worker thread. The request itself
                                                // still runs on the io scheduler, and its result is
                                                // delivered on the main thread.
                                                userBand(authResult)
                                            }
                                        }.start()
                                    }
                                })
                    }
                } else {
                    // No bind request is made here; for this branch, binding happens only in
                    // weChatLoginEvent.
                    WeiXinHelper.doAuth(activity!!)
                }
            }
        })
    }

    /**
     * Sends the Alipay identity with bind type 0. The response body is dropped and mapped to true,
     * so onNext means only that the request succeeded.
     */
    private fun userBand(authResult: AuthResult) {
        repositoryManager?.let { manager ->
            manager.obtainRetrofitService(UserService::class.java)
                    .userBand(mutableMapOf<String, Any>().apply {
                        this["uniqueId"] = authResult.userId
                        this["type"] = 0
                        this["auth_code"] = authResult.authCode
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { true }
                    .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                        override fun onNext(t: Boolean) {
                            super.onNext(t)
                            // Reads the cached UserInfo kept in the app component extras. A
                            // missing entry casts to null, and then the local flag update is
                            // skipped.
                            val userInfo = ArmsUtils.obtainAppComponentFromContext(context).extras()[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?
                            if (userInfo != null) {
                                // Marks the cached user as bound and saves it through saveToken,
                                // so the local state matches the server without a reload.
                                userInfo.isBandAuth = 1
                                context?.saveToken(userInfo)
                            }
                            showToast(this@BandAliDialog, "绑定成功")
                            // dismissAllowingStateLoss is used because this callback can arrive
                            // after the host has saved its state.
                            dismissAllowingStateLoss()
                            // Posted after dismissing, so listeners on TAG_UserBand_Success can
                            // refresh whatever showed this dialog.
                            EventBus.getDefault().post("绑定成功", "TAG_UserBand_Success")
                        }
                    })
        }
    }

    /**
     * Receives the code string posted under TAG_WeChartLogin. It only runs while this dialog is
     * registered, which is between onCreate and onDestroy.
     */
    @Subscriber(tag = "TAG_WeChartLogin")
    fun weChatLoginEvent(code: String) {
        repositoryManager?.apply {
            // Swaps the code for a login result, then binds the returned openId.
            obtainRetrofitService(UserService::class.java)
                    .weLogin(mutableMapOf<String, Any>().apply { this["code"] = code })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .flatMap { it1 ->
                        obtainRetrofitService(UserService::class.java).userBand(
                                mutableMapOf<String, Any>().apply {
                                    this["uniqueId"] = it1.entity.openId
                                    // Bind type 21 is sent for the WeChat branch. Unlike the
                                    // Alipay branch, no auth_code is included.
                                    this["type"] = 21
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { true }
                    }
                    .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                        override fun onNext(t: Boolean) {
                            super.onNext(t)
                            // Unlike userBand, this path does not update the cached UserInfo flag.
                            showToast(this@BandAliDialog, "绑定成功")
                            dismissAllowingStateLoss()
                            EventBus.getDefault().post("绑定成功", "TAG_UserBand_Success")
                        }
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate, so a destroyed dialog no longer receives
        // WeChat login events.
        EventBus.getDefault().unregister(this)
    }
}
