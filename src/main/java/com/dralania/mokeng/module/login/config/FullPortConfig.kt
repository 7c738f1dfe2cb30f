/*
 * Builds and shows a full-screen one-tap phone login page on the PhoneNumberAuthHelper, with an
 * added layout that offers WeChat and Alipay login instead. The SDK click listener keeps the
 * `checked` flag in step with the agreement checkbox, and both custom buttons refuse to start
 * until it is true. Alipay goes through `aliLoginSign` and then `aliLogin`. WeChat registers this
 * object on EventBus and waits for a tagged code event that `weChatLoginEvent` handles. A bound
 * account on either path ends in `afterLogin`, which saves the token, posts a login event and
 * closes the page, while an unbound account is routed to the phone-binding page.
 */
package com.dralania.mokeng.module.login.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.sdk.app.AuthTask
import com.jess.arms.di.component.AppComponent
import com.jess.arms.utils.ArmsUtils
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.LoginEvent
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.utils.AuthResult
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import timber.log.Timber

/**
 * 启动全屏授权页面
 */
class FullPortConfig : BaseUIConfig {
    /**
     * The activity and helper are passed to BaseUIConfig, whose mAuthHelper, mActivity and
     * mContext the rest of this class uses.
     */
    constructor(activity: Activity, authHelper: PhoneNumberAuthHelper?) : super(activity, authHelper)

    /**
     * Changes only on the checkbox click event, so it starts false and both custom buttons show
     * the agreement toast until the user ticks the box.
     */
    private var checked: Boolean = false
    /**
     * Obtained on the first accepted custom button click. Every network method runs inside
     * `appComponent?.run`, so each one does nothing while this is still null.
     */
    private var appComponent: AppComponent? = null

    override fun configAuthPage() {
        // The SDK reports each page click as a code plus an optional JSON payload, and this
        // listener handles both.
        mAuthHelper.setUIClickListener { code, _, jsonString ->
            val jsonObj: JSONObject = try {
                // A null, empty or malformed payload becomes an empty object, so optBoolean gives
                // false and optString gives an empty string instead of throwing.
                if (jsonString.isNullOrEmpty())
                    JSONObject()
                else
                    JSONObject(jsonString)
            } catch (e: JSONException) {
                JSONObject()
            }

            when (code) {
                "700000" -> {//点击返回
                    Timber.e("点击了授权页默认返回按钮")
                    // Drops the WeChat registration, if there was one, so a code event that
                    // arrives after the page is left is not handled.
                    EventBus.getDefault().unregister(this)
                    mAuthHelper.quitLoginPage()

                }
                "700001" -> {//点击切换按钮
                    Timber.e("点击了授权页默认切换其他登录方式")
                    EventBus.getDefault().unregister(this)
                }
                "700002" -> {//点击登录
                    // This only warns. The SDK's own toast for an unticked box is hidden by
                    // setLogBtnToastHidden(true), so this message takes its place.
                    if (!jsonObj.optBoolean("isChecked")) {
                        CommonUtils.makeText(mContext, mContext.getString(R.string.login_in_after_agree_agreement))
                    }
                }
                "700003" -> {//点击授权页check box
                    // Keeps the box state from the payload, which the custom WeChat and Alipay
                    // buttons read later.
                    checked = jsonObj.optBoolean("isChecked")
                    Timber.e("checkbox状态变为$checked")
                }
                "700004" -> {//点击协议
                    Timber.e("点击协议，name: ${jsonObj.optString("name")}, url: ${jsonObj.optString("url")}")
                }
                else -> {//点击不匹配
                }
            }

        }

        // Old custom views are removed before new ones are added, so calling configAuthPage again
        // does not stack duplicate layouts.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()
        val uiConfigBuilder = AuthUIConfig.Builder()

        //自定义控件示例,根据需要添加
        mAuthHelper.addAuthRegisterXmlConfig(AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_full_port, object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {

                        // The WeChat button: it checks the agreement, gets the component if
                        // needed, registers for the code event and then starts WeChat
                        // authorization.
                        findViewById(R.id.login_wechat).setOnClickListener {
                            if (!checked) {
                                CommonUtils.makeText(mContext, mContext.getString(R.string.login_in_after_agree_agreement))
                                return@setOnClickListener
                            }
                            if (appComponent == null) appComponent = ArmsUtils.obtainAppComponentFromContext(mActivity)

                            // Registration must come before doAuth, or the tagged code event could
                            // be posted while nothing is listening for it.
                            EventBus.getDefault().register(this@FullPortConfig)
                            WeiXinHelper.doAuth(mActivity)
                        }

                        // The Alipay button uses the same agreement check and component lookup,
                        // but it needs no EventBus because aliLoginSign drives the whole flow
                        // itself.
                        findViewById(R.id.login_ali).setOnClickListener {
                            if (!checked) {
                                CommonUtils.makeText(mContext, mContext.getString(R.string.login_in_after_agree_agreement))
                                return@setOnClickListener
                            }
                            if (appComponent == null) appComponent = ArmsUtils.obtainAppComponentFromContext(mActivity)
                            aliLoginSign()
                        }

                    }
                })
                .build())

        // On API 26 exactly, the page takes its orientation from the activity behind it. On every
        // other level it is locked to sensor portrait.
        var screenOrientation =
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND
                else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        //配置授权页
        mAuthHelper.setAuthUIConfig(uiConfigBuilder
                .setAuthPageActIn("push_up_in", "push_up_out")
                .setAuthPageActOut("push_down_in", "push_down_out")
                .setScreenOrientation(screenOrientation)
                .setLightColor(true)

                //导航栏
                .setNavColor(Color.parseColor("#FFFFFF"))
                .setStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebViewStatusBarColor(Color.parseColor("#FFFFFF"))
                .setWebNavColor(Color.parseColor("#FFFFFF"))
                .setWebNavTextSizeDp(20)
                .setNavText("")
                .setNavReturnImgDrawable(mActivity.resources.getDrawable(R.mipmap.ic_login_close))
                .setNavReturnImgWidth(18)
                .setNavReturnImgHeight(18)

                //logo
                .setLogoImgDrawable(mActivity.resources.getDrawable(R.mipmap.ic_launcher))
                .setLogoWidth(64)
                .setLogoHeight(64)
                .setLogoOffsetY(74)

                //号码栏
                .setNumberColor(Color.parseColor("#333333"))
                .setNumberSizeDp(28)
                .setNumFieldOffsetY(286)

                .setSloganTextColor(Color.parseColor("#979797"))
                .setSloganTextSizeDp(9)
                .setSloganOffsetY(326)
                .setSloganText(mContext.getString(R.string.service_provide_by_alicloud))

                //button
                .setLogBtnBackgroundDrawable(mActivity.resources.getDrawable(R.drawable.shape_c_000000_28))
                .setLogBtnWidth(310)
                .setLogBtnHeight(48)
                .setLogBtnText(mContext.getString(R.string.on_click_login))
                .setLogBtnTextSizeDp(18)
                .setLogBtnOffsetY(359)
                .setLogBtnTextColor(Color.WHITE)

                .setSwitchAccHidden(false)
                .setSwitchAccText(mContext.getString(R.string.login_other_mobile))
                .setSwitchAccTextSizeDp(12)
                .setSwitchAccTextColor(Color.parseColor("#979797"))
                .setSwitchOffsetY(427)

                //隐私条款
                .setPrivacyBefore(mContext.getString(R.string.read_and_agree))
                .setPrivacyOperatorIndex(2)
                .setAppPrivacyOne(mContext.getString(R.string.user_agreement1), "https://app.example/agreements/userAgreement.html")
                .setAppPrivacyTwo(mContext.getString(R.string.privacy_policy1), "https://app.example/agreements/agreement.html")
                .setAppPrivacyColor(Color.parseColor("#C5C5C5"), Color.parseColor("#333333"))
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setCheckboxHidden(false)
                .setLogBtnToastHidden(true)

                .setCheckedImgDrawable(mActivity.resources.getDrawable(R.mipmap.ic_select_box_sel))
                .setUncheckedImgDrawable(mActivity.resources.getDrawable(R.mipmap.ic_select_box_nor))
                .setCheckBoxWidth(16)
                .setCheckBoxHeight(16)


                .setPrivacyMargin(40)

                .setPrivacyTextSizeDp(11)
                .setPrivacyOffsetY_B(20)

                .create())

    }

    /**
     * Fetches a signed auth string from the server, runs Alipay authorization with it, and hands
     * the result to aliLogin if it carries both a user id and an auth code.
     */
    fun aliLoginSign() {
        appComponent?.run {
            repositoryManager().obtainRetrofitService(UserService::class.java).aliLoginSign()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response -> response.result }
                    .subscribe(object : ProgressSubscriber<String>(mActivity, rxErrorHandler()) {
                        override fun onNext(t: String) {
                            super.onNext(t)

                            // AuthTask.authV2 blocks until the Alipay flow returns, so it runs on
                            // a new thread and not on the main thread that onNext is called on.
                            val thread = Thread(Runnable {
                                // 传入Activity
                                val alipay = AuthTask(mActivity)
                                val result = alipay.authV2(t, true)
                                val userResult = AuthResult(result, true)
                                // If either value is blank, for example when the user cancels, the
                                // flow stops here and nothing is shown.
                                if (!userResult.userId.isNullOrBlank() && !userResult.authCode.isNullOrBlank()) {
                                    aliLogin(userResult)
                                }
                            })
                            thread.start()
                        }
                    })
        }
    }

    /**
     * Keeps the attach data from the login response while getUserInfo runs, because that call
     * returns a fresh UserInfo. afterLogin copies it back on.
     */
    private var mAttach: UserInfo.Attach? = null
    /**
     * Exchanges the Alipay user id and auth code for a login result, then either routes to phone
     * binding or loads the user's info and finishes the login.
     */
    private fun aliLogin(authResult: AuthResult) {
        appComponent?.run {
            repositoryManager().obtainRetrofitService(UserService::class.java).aliLogin(mutableMapOf<String, Any>().apply {
                put("user_id", authResult.userId)
                put("auth_code", authResult.authCode)
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response -> response.result }
                    .filter { response ->
                        if (response.isBand != 1) {
                            response.entity.type = 0
                            ARouter.getInstance()
                                    .build("/PAGE/base/login/phone")
                                    .withSerializable("KEY_OBJECT", response.entity)
                                    .navigation()
                            return@filter false
                        }
                        return@filter true
                    }
                    .flatMap { response ->
                        mAttach = response.entity.attach
                        // The entity id is passed as both arguments. The user-info result is also
                        // mapped to its inner result before it reaches the subscriber.
                        repositoryManager().obtainRetrofitService(UserService::class.java).getUserInfo(response.entity.id, response.entity.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { response -> response.result }
                    }
                    .subscribe(object : ProgressSubscriber<UserInfo>(mActivity, rxErrorHandler()) {
                        override fun onNext(t: UserInfo) {
                            super.onNext(t)

                            afterLogin(t)
                        }
                    })

        }
    }

    /**
     * Receives the WeChat authorization code posted under this tag. It is called only while this
     * object is registered, which the WeChat button does just before doAuth.
     */
    @Subscriber(tag = "TAG_WeChartLogin")
    fun weChatLoginEvent(code: String) {

        appComponent?.run {
            repositoryManager().obtainRetrofitService(UserService::class.java).weLogin(mutableMapOf<String, Any>().apply {
                put("code", code)
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { response -> response.result }
                    .filter { response ->
                        if (response.isBand != 1) {
                            // Same binding rule as aliLogin, but WeChat accounts are tagged with
                            // type 2 instead of 0 before the phone page opens.
                            response.entity.type = 2
                            ARouter.getInstance()
                                    .build("/PAGE/base/login/phone")
                                    .withSerializable("KEY_OBJECT", response.entity)
                                    .navigation()
                            return@filter false
                        }
                        return@filter true
                    }
                    .flatMap { response ->
                        mAttach = response.entity.attach
                        repositoryManager().obtainRetrofitService(UserService::class.java).getUserInfo(response.entity.id, response.entity.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { response -> response.result }
                    }
                    .subscribe(object : ProgressSubscriber<UserInfo>(mActivity, rxErrorHandler()) {
                        override fun onNext(t: UserInfo) {
                            super.onNext(t)

                            afterLogin(t)
                        }
                    })
        }

    }


    /**
     * The shared end of both login paths: it saves the token, adds back the saved attach data,
     * tells listeners, and closes the page.
     */
    private fun afterLogin(userInfo: UserInfo) {

        saveToken(mActivity, userInfo)

        // Done before posting, so subscribers to the login event receive the attach data from the
        // login response and not the value from getUserInfo.
        userInfo.attach = mAttach
        EventBus.getDefault().post(LoginEvent(userInfo), "TAG_Login")
        // Unregistering here also covers the Alipay path, which never registered. The WeChat path
        // needs it so that a later code event is ignored.
        EventBus.getDefault().unregister(this)
        // Closing the SDK page last makes sure the event has been posted before the page goes
        // away.
        mAuthHelper.quitLoginPage()
    }
}
