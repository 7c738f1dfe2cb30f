/*
 * Receives WeChat's callbacks for login and message sharing. onCreate creates and registers the
 * IWXAPI and hands it the launching intent, and onNewIntent and onActivityResult route later
 * intents the same way. The SDK then calls onReq or onResp on this activity. onResp posts a login
 * auth code on the EventBus when its state matches WeiXinHelper.authState. For a share whose
 * transaction starts with Product or Dynamic, it reports the id to the server through callback and
 * CommonService.shareCallBack.
 */
package com.zalrevel.oqwj.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.data.api.service.CommonService
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.schedulers.Schedulers
import org.simple.eventbus.EventBus
import timber.log.Timber

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    //IWXAPI 是第三方app和微信通信的openapi接口
    private var api: IWXAPI? = null

    /**
     * Taken from the app component in onCreate and used only by callback to build CommonService.
     */
    private var repositoryManager: IRepositoryManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (repositoryManager == null)
            repositoryManager = ArmsUtils.obtainAppComponentFromContext(this).repositoryManager()
       //确认 调用 微信 属于 我自己的应用
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        //注册到微信
        api!!.registerApp("YOUR_WECHAT_APP_ID")
        try {
            //交由 SDK 处理回调，未被处理则退出
            if (!api!!.handleIntent(intent, this)) {
                Timber.d("参数不合法，未被SDK处理，退出")
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        api!!.handleIntent(data, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }


    override fun onResp(baseResp: BaseResp) {
        // Error codes other than cancel and OK match no branch, so the activity is not finished
        // here.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL ->//用户取消
                finish()
            BaseResp.ErrCode.ERR_OK -> {
                // 判断是否是登录  类型 为 1
                if (baseResp.type == ConstantsAPI.COMMAND_SENDAUTH) {
                    val sendAuthResp = baseResp as SendAuth.Resp
                    // Subscribers tagged "TAG_WeChartLogin" receive the auth code, only when the
                    // answer carries the state of the app's own request.
                    if (sendAuthResp.state == WeiXinHelper.authState)
                        EventBus.getDefault().post(sendAuthResp.code, "TAG_WeChartLogin")
                    finish()
                    return
                }

                // A non-login reply with no transaction carries no share to report, so the
                // activity just closes.
                if (TextUtils.isEmpty(baseResp.transaction)) {
                    finish()
                    return
                }
                val response = baseResp.transaction
                // The transaction is split on '&' and its second part is the id: "Product&42"
                // calls callback(2, "42"), "Dynamic&7" calls callback(1, "7"), and any other
                // prefix sends nothing.
                if (response.startsWith("Product")) {
                    val s = response.split("&")
                    callback(2, s[1])
                } else if (response.startsWith("Dynamic")) {
                    val s = response.split("&")
                    callback(1, s[1])
                }
                finish()
            }//发送成功
        }
    }

    override fun onReq(baseReq: BaseReq) {
        when (baseReq.type) {
            // Messages from WeChat and launches by WeChat open the home page route, and every
            // request, matched or not, then closes the activity.
            ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX, ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX, ConstantsAPI.COMMAND_LAUNCH_BY_WX ->
                // "微信启动APP";
                ARouter.getInstance().build("/PAGE/base/home").navigation()
        }
        finish()
    }

    private fun callback(type: Int, id: String) {
       // The report runs on the io scheduler; a success is ignored and errors are only logged.
       repositoryManager!!.obtainRetrofitService(CommonService::class.java).shareCallBack(type, id)
           .subscribeOn(Schedulers.io()).subscribe({ }, { Timber.e(it) })
    }
}
