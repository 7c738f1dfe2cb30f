package com.dralania.mokeng.module.login.di

import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.sdk.app.AuthTask
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.utils.AuthResult
import com.dralania.mokeng.app.utils.ProgressSubscriber
import io.reactivex.disposables.Disposable
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import javax.inject.Inject

/**
 * 登陆
 */
@ActivityScope
class LoginPresenter
/**
 * Dagger builds one presenter per activity scope; the model makes the login calls, and the view is
 * told through loginSuccess once a third-party login has fully finished.
 */
@Inject constructor(model: LoginContract.Model, rootView: LoginContract.View) :
        BasePresenter<LoginContract.Model, LoginContract.View>(model, rootView) {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var cache: Cache<String, Any>

    // Invitation code from setInCode. It is passed to each following page, and sent as "inCode"
    // only when it is non-empty, so null and "" both mean no code.
    private var mIncode: String? = null
    // Attach from the login response entity, kept between the flatMap and afterLogin so it can be
    // copied onto the profile fetched afterwards.
    private var mAttach: UserInfo.Attach? = null

    // Released and set back to null by closeCountDownTimer when the presenter is destroyed.
    private var countDownTimer: Disposable? = null

    fun sendCode(mobile: String) {
        // onNext opens the SMS page for whatever Boolean is emitted, carrying the mobile and the
        // current invitation code. Failures go through ProgressSubscriber and the error handler,
        // so no navigation happens then.
        mModel.sendCode(mobile)
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<Boolean>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(t: Boolean) {
                        super.onNext(t)
                        ARouter.getInstance().build("/PAGE/base/login/sms")
                                .withString("KEY_ATTACH", mIncode)
                                .withString("KEY_ID", mobile)
                                .navigation()
                    }
                })
    }

    fun setInCode(incode: String?) {
        this.mIncode = incode

    }

    // Receives the WeChat authorisation code posted on the EventBus under this tag and starts the
    // login with it.
    @Subscriber(tag = "TAG_WeChartLogin")
    fun weChatLoginEvent(code: String) {
        weChatLogin(code)
    }

    private fun weChatLogin(code: String) {
        val map = mutableMapOf<String, String>().apply {
            put("code", code)
            mIncode?.let {
                if (it.isNotEmpty()) {
                    put("inCode", it)
                }
            }
        }
        // The filter only passes users with isBand == 1. For example, isBand 0 gives (0 != 1) =
        // true, so entity.type becomes 2 and the phone page opens. The negation then returns
        // false, which drops the item, so no profile is fetched.
        mModel.weLogin(map)
                .filter { userInfo ->
                    !(userInfo.isBand != 1).also {
                        if (it) {
                            userInfo.entity.type = 2
                            ARouter.getInstance().build("/PAGE/base/login/phone")
                                    .withSerializable("KEY_OBJECT", userInfo.entity)
                                    .withString("KEY_ATTACH", mIncode)
                                    .navigation()
                        }
                    }
                }
                .flatMap {
                    mAttach = it.entity.attach
                    // The entity id is passed as both arguments. mAttach is stored before this
                    // request, so afterLogin can read it.
                    mModel.getUserInfo(it.entity.id, it.entity.id)
                }
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<UserInfo>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(t: UserInfo) {
                        super.onNext(t)
                        afterLogin(t, "WeChat")
                    }
                })
    }

    // Gets a signed auth string from the server, then runs the Alipay authorisation with it before
    // the login request.
    fun aliLoginSign() {
        mModel.aliLoginSign()
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<String>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(t: String) {
                        super.onNext(t)
                        // authV2 waits until the Alipay screen returns, so it runs on a new thread
                        // and not on the subscriber's thread.
                        val alipay = Thread(Runnable {
                            val authResult = AuthResult(AuthTask(mAppManager.topActivity).authV2(t, true), true)
                            // A cancelled or failed authorisation leaves userId or authCode blank,
                            // and then no login request is made.
                            if (authResult.userId.isNullOrBlank() || authResult.authCode.isNullOrBlank()) {
                                return@Runnable
                            }
                            // aliLogin therefore starts from this worker thread, and only while
                            // mModel is non-null.
                            mModel?.also { aliLogin(authResult) }
                        })
                        alipay.start()
                    }
                })
    }

    internal fun aliLogin(authResult: AuthResult) {
        val map = mutableMapOf<String, String>().apply {
            put("user_id", authResult.userId)
            put("auth_code", authResult.authCode)
            mIncode?.let {
                if (it.isNotEmpty()) {
                    put("inCode", it)
                }
            }
        }
        // Same rule as the WeChat flow, but an unbound account is marked with type 0 before the
        // phone page opens.
        mModel.aliLogin(map)
                .filter { userInfo ->
                    (userInfo.isBand == 1).also {
                        if (!it) {
                            userInfo.entity.type = 0
                            ARouter.getInstance().build("/PAGE/base/login/phone")
                                    .withSerializable("KEY_OBJECT", userInfo.entity)
                                    .withString("KEY_ATTACH", mIncode)
                                    .navigation()
                        }
                    }
                }
                .flatMap {
                    mAttach = it.entity.attach
                    mModel.getUserInfo(it.entity.id, it.entity.id)
                }
                .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ProgressSubscriber<UserInfo>(mAppManager.topActivity, mErrorHandler) {
                    override fun onNext(t: UserInfo) {
                        super.onNext(t)
                        afterLogin(t, "ALI")
                    }
                })
    }

    // The token is saved against the top activity first. Then the kept attach is copied onto the
    // user, the LoginEvent is posted, and the view is told last.
    private fun afterLogin(user: UserInfo, type: String) {
        // 回存数据
        mAppManager.topActivity?.let { saveToken(it, user) }
        user.attach = mAttach
        // 回传用户信息
        EventBus.getDefault().post(LoginEvent(user), "TAG_Login")
        mRootView.loginSuccess()
    }

    // Disposes only if the timer is still active. The field is then cleared, so a second call does
    // nothing.
    private fun closeCountDownTimer() {
        countDownTimer?.also {
            if (!it.isDisposed) {
                it.dispose()
            }
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeCountDownTimer()
    }


}
