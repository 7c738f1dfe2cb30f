/*
 * Launch screen that reads an optional deep-link type and param, refreshes a cached review flag,
 * and shows an agreement dialog until it has been accepted once. After acceptance, router
 * refreshes the saved login in the background and calls nextStep, which schedules navigation to
 * the home route with the deep-link values, initialises SDKs and, when no backup user id is
 * stored, fetches one. Each network call here ignores errors and is not awaited, so none of them
 * stops the flow to the home page.
 */
package com.dralania.mokeng.module.home

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.jess.arms.di.component.AppComponent
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.saveToken
import com.dralania.mokeng.app.utils.MatchPolicyImpl
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.video.ProxyCache
import com.dralania.mokeng.widget.dialog.AgreementDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.simple.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions
import java.util.concurrent.TimeUnit

class SplashActivity : Activity(), EasyPermissions.PermissionCallbacks {
    val appComponent: AppComponent by lazy { ArmsUtils.obtainAppComponentFromContext(application) }
    /**
     * Both stay null when the launching intent has no data URI or lacks the query key; they are
     * forwarded unchanged as KEY_TYPE and KEY_ATTACH.
     */
    private var jumpType: String? = null
    private var jumpParam: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.apply {
            jumpType = getQueryParameter("type")
            jumpParam = getQueryParameter("param")
        }

        //校验是否开启审核开关
        val examineSwitch = DataHelper.getIntergerSF(this, "SP_Examine_Switch")
        // The server value is fetched only when the stored flag is -1 or 1; any other stored value
        // is kept and no request is made. The result overwrites the flag whenever it arrives,
        // independent of the dialog below.
        if (examineSwitch == -1 || examineSwitch == 1)
            appComponent.repositoryManager()
                    .obtainRetrofitService(CommonService::class.java)
                    .examineSwitch()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .subscribe({ DataHelper.setIntergerSF(this, "SP_Examine_Switch", it) }, {})
        // Accepting stores 1 so later launches skip the dialog and go straight to router;
        // declining or cancelling finishes the activity without navigating.
        if (DataHelper.getIntergerSF(this, "SP_Agreement_Tips") != 1) {
            AgreementDialog(this).apply {
                setOnClickListener {
                    if (it) {
                        DataHelper.setIntergerSF(this@SplashActivity, "SP_Agreement_Tips", 1)
                        router()
                    } else finish()
                }
                setOnCancelListener { finish() }
            }.show()
        } else router()
    }

    private fun router() {
        (DataHelper.getDeviceData(application, "SP_UserInfo") as UserInfo?)?.let {
            // The stored user is refreshed only when both id and token are non-empty; the id is
            // passed as both arguments, and the result goes to saveToken.
            if (!it.id.isNullOrEmpty() && !it.token.isNullOrEmpty())
                appComponent.repositoryManager()//默认登录已注册的
                        .obtainRetrofitService(UserService::class.java)
                        .getUserInfo(it.id!!, it.id!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { response -> response.result }
                        .subscribe({
                            saveToken(application, it)
                        }, {})
        }
        // Runs whether or not a user was stored and without waiting for the refresh, so the home
        // page may open before saveToken is called.
        nextStep()
    }

    private fun nextStep() {
        val animation = showAnimation()
        // When showAnimation is true, a full-screen ImageView cycles drawables splash1 to
        // splash121 over 1936 ms, about 16 ms per frame, each looked up by name on update.
        if (animation) {
            ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(-1, -1)
                scaleType = ImageView.ScaleType.FIT_XY
            }.let {
                ValueAnimator.ofInt(1, 121).apply {
                    duration = 1936
                    addUpdateListener { anim ->
                        val id = it.resources.getIdentifier("splash${anim.animatedValue as Int}", "drawable", packageName)
                        it.setImageDrawable(it.resources.getDrawable(id))
                    }
                    start()
                }
                setContentView(it)
            }
        }
        // Navigation waits 2000 ms with the animation and 500 ms without; with frames playing, the
        // last one shows about 64 ms (2000 - 1936) before leaving.
        Observable.timer(if (animation) 2000L else 500L, TimeUnit.MILLISECONDS).subscribe {
            ARouter.getInstance().build("/PAGE/base/home").withString("KEY_TYPE", jumpType).withString("KEY_ATTACH", jumpParam).navigation()
        }
        initSDK();//初始化SDK

        // Once a non-empty backup user id is stored, later launches skip this request; the 300 ms
        // or 1200 ms delay starts it before navigation fires.
        if (DataHelper.getStringSF(this, "SP_Backup_UserId").isNullOrEmpty())
            Observable.timer(if (animation) 1200L else 300L, TimeUnit.MILLISECONDS).subscribe {
                appComponent.repositoryManager()
                        .obtainRetrofitService(UserService::class.java)
                        .initUser()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe({ DataHelper.setStringSF(this, "SP_Backup_UserId", it) }, {})
            }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Granted and denied both continue to nextStep, so a refused permission does not block
     * startup.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        nextStep()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        nextStep()
    }

    private fun showAnimation(): Boolean {
        return false
    }

    private fun initSDK() {
        ProxyCache.init(applicationContext)//初始化
        //预取号
        PhoneNumberAuthHelper.getInstance(applicationContext, null)
        //设置嵌套消息传递规则
        EventBus.getDefault().setMatchPolicy(MatchPolicyImpl())
    }

    /**
     * Empty input or a JSON parse failure returns without any request or jump.
     */
    private fun dealAction(extra: String?) {
        if (TextUtils.isEmpty(extra)) return
        val bean: com.dralania.mokeng.app.data.entity.Notification =
                try {
                    Gson().fromJson(extra, com.dralania.mokeng.app.data.entity.Notification::class.java)
                } catch (e: Exception) {
                    return
                }
        // The enter_from_push record is sent only when pushId is present, with both results
        // ignored; the page jump below happens either way.
        bean.pushId?.let {
            appComponent.repositoryManager()
                    .obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf<String, Any>().apply {
                        put("event", "enter_from_push")
                        put("extra", it)
                    }).subscribeOn(Schedulers.io())
                    .subscribe({}, {})
        }

        PageUtils.actionJump(application, bean.action, bean.param, bean.dealType.toString())
    }
}
