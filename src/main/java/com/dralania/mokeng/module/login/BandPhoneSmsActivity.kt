/*
 * Verifies an SMS code for a phone number handed in through ARouter. Depending on whether a
 * third-party entity was passed, it either binds the phone to that account or logs in with phone
 * and code. initData validates and masks the number, hooks the code input and starts a 60-second
 * resend countdown; sendSms restarts that countdown only after a successful send. Once the code is
 * complete, onSucess chains the bind or login request into getUserInfo, saves the token, posts a
 * LoginEvent and opens the home page. The countdown Disposable is shared by startTime,
 * closeCountDownTimer and onDestroy.
 */
package com.dralania.mokeng.module.login

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.utils.InputMethodUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.PhoneCode

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

@Route(path = "/PAGE/base/login/sms")
class BandPhoneSmsActivity : MySupportActivity<IPresenter>(), PhoneCode.OnInputListener {
    /**
     * Holds the attach from the first response, because the getUserInfo result that follows
     * replaces the object; it is copied back onto that result before the event is posted.
     */
    private var mAttach: UserInfo.Attach? = null
    /**
     * Injected by ARouter; being lateinit, initData must check isInitialized before any use.
     */
    @Autowired(name = "KEY_ID")
    lateinit var phone: String
    /**
     * When non-null, onSucess binds the phone to this entity's account instead of doing a plain
     * login.
     */
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var entity: UserInfo.Entity? = null
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var inviteCode: String? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.login_activity_sms
    }


    override fun initData(savedInstanceState: Bundle?) {
        // Leaving early also protects the masking below, where substring(7) throws for numbers
        // shorter than seven characters.
        if (!this::phone.isInitialized || phone.isEmpty()) {
            showToast(this, "没有传入手机号")
            finish()
            return
        }
        findViewById<ImageView>(R.id.login_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.login_left_time).setOnClickListener { sendSms() }
        var sb = StringBuilder()
        // Keeps the first three digits and everything from index 7 on, e.g. "12345678901" becomes
        // "123****8901".
        sb.append(phone.substring(0, 3)).append("****").append(phone.substring(7))
        val s = sb.toString()
        findViewById<TextView>(R.id.login_phone).text = getString(R.string.verification_code_has_been_sent_to, s)
        findViewById<PhoneCode>(R.id.login_code).setOnInputListener(this)
        // The countdown starts at once, as if a code had already been sent before this screen
        // opened.
        startTime()
    }

    private fun sendSms() {
        val service = repositoryManager.obtainRetrofitService<UserService>(UserService::class.java)
        // map { true } discards the response body, so onNext, and with it the countdown restart,
        // runs only when the send succeeds; the chain is bound to the activity lifecycle.
        service.sendCode(1, phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { true }//成功时标志
                .compose<Boolean>(RxLifecycleUtils.bindToLifecycle<Boolean>(this as Lifecycleable))
                .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                    override fun onNext(bool: Boolean) {
                        super.onNext(bool)
                        startTime()
                    }
                })

    }

    private var countDownTimer: Disposable? = null
    private fun startTime() {
        // Cancels any running interval first so two timers never write to the same label.
        closeCountDownTimer()
        // interval emits 0 immediately and then one value per second, delivered on the main thread
        // where the views are touched.
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { aLong ->
            val login_left_time = findViewById<TextView?>(R.id.login_left_time) ?: run {
                closeCountDownTimer()
                return@subscribe
            }


            // Seconds left = 60 minus ticks: tick 0 shows 60, tick 59 shows 1 and tick 60 gives 0,
            // which re-enables resending; max keeps the value from going negative.
            val l = Math.max(60 - aLong, 0L)
            if (l == 0L) {
                findViewById<TextView>(R.id.login_left_time).text = "重发短信验证码"
                findViewById<TextView>(R.id.login_left_time).isEnabled = (true)
                closeCountDownTimer()
            } else {
                findViewById<TextView>(R.id.login_left_time).text = String.format(Locale.getDefault(), "重新获取（%d）", l)
                // Disabling the label blocks its click handler, so sendSms cannot be triggered
                // while the countdown runs.
                findViewById<TextView>(R.id.login_left_time).isEnabled = (false)
            }
        }
    }


    override fun onInput() {

    }

    /**
     * Called by PhoneCode with the finished code; entity decides whether this is a bind or a
     * login.
     */
    override fun onSucess(code: String) {
        entity?.also {
            val service = repositoryManager.obtainRetrofitService<UserService>(UserService::class.java)
            val data: MutableMap<String, Any> = mutableMapOf()
            data.put("mobile", phone)
            data.put("code", code)
            // The invite code is sent only when it is non-empty.
            inviteCode?.also {
                if (it.isNotEmpty())
                    data.put("inCode", it)
            }
            // Adds the third-party identity fields so the server can link them to the verified
            // phone.
            it.run {
                data["uniqueId"] = uniqueId
                data["type"] = type
                data["openId"] = openId
                data["avatar"] = avatar
                data["nickName"] = nickName
            }
            // The first response provides the id; flatMap passes it as both arguments of
            // getUserInfo, and only that second result reaches the subscriber.
            service.bandPhone(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .flatMap { userInfo ->
                        mAttach = userInfo.attach
                        val service = repositoryManager.obtainRetrofitService<UserService>(UserService::class.java)
                        service.getUserInfo(userInfo.id, userInfo.id).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                    }
                    .subscribe(object : ErrorHandleSubscriber<UserInfo>(errorHandler) {
                        override fun onNext(t: UserInfo) {
                            InputMethodUtils.hideSoftKeyboard(activity)
                            saveToken(this@BandPhoneSmsActivity, t)
                            // The stored attach is reapplied after saveToken and before the
                            // LoginEvent is posted.
                            t.attach = mAttach
                            // Delivered only to EventBus subscribers registered under the
                            // "TAG_Login" tag.
                            EventBus.getDefault().post(LoginEvent(t), "TAG_Login")
                            ARouter.getInstance().build("/PAGE/base/home").navigation()
                            finish()
                        }
                    })
        } ?: kotlin.run {

            val service = repositoryManager.obtainRetrofitService<UserService>(UserService::class.java)
            val data: MutableMap<String, Any> = mutableMapOf()
            data.put("mobile", phone)
            data.put("code", code)
            inviteCode?.also {
                if (it.isNotEmpty())
                    data.put("inCode", it)
            }

            service.login(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .flatMap { userInfo ->
                        mAttach = userInfo.attach
                        val service = repositoryManager.obtainRetrofitService<UserService>(UserService::class.java)
                        service.getUserInfo(userInfo.id, userInfo.id).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                    }
                    .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
                        override fun onNext(userInfo: UserInfo) {
                            super.onNext(userInfo)
                            InputMethodUtils.hideSoftKeyboard(activity)
                            saveToken(this@BandPhoneSmsActivity, userInfo)
                            userInfo.attach = mAttach
                            EventBus.getDefault().post(LoginEvent(userInfo), "TAG_Login")
                            ARouter.getInstance().build("/PAGE/base/home").navigation()
                            finish()
                        }
                    })
            }
    }

    private fun closeCountDownTimer() {
        countDownTimer?.apply {
            if (!isDisposed) dispose()
            // Nulling the field makes later calls no-ops; inside apply this assignment still
            // targets the activity property.
            countDownTimer = null
        }
    }

    /**
     * Disposes the interval here so it stops ticking once the activity has been destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeCountDownTimer()
    }
}
