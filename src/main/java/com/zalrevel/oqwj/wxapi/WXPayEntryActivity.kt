/*
 * Receives WeChat Pay results: onCreate and onNewIntent hand the intent to a new IWXAPI, which
 * calls onResp on this activity. onResp forwards success as 0, user cancel as -2 and a general
 * error as -1 to the WeChatPayEntry singleton, always with an empty message, and then finishes.
 * Other codes are not forwarded but still finish the activity, and requests from WeChat are
 * ignored.
 */
package com.zalrevel.oqwj.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //确认 调用 微信 属于 我自己的应用
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent current for the reply being handled.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(baseResp: BaseResp) {
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK ->
                //微信支付成功
                WeChatPayEntry.getInstance().notifyResult(0, "")
            BaseResp.ErrCode.ERR_USER_CANCEL ->
                //用户取消
                WeChatPayEntry.getInstance().notifyResult(-2, "")
            BaseResp.ErrCode.ERR_COMM ->
                //支付失败
                WeChatPayEntry.getInstance().notifyResult(-1, "")
        }
        finish()
    }
}
