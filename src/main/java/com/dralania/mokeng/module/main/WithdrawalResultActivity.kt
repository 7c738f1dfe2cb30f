/*
 * Shows the result of a withdrawal, the amount and a name, which arrive as route extras. The back
 * arrow is hidden. Both the header's complete button and the back key route to the recharge page
 * with LoginNavigationCallbackImpl, so the screen is left by navigation rather than by finish.
 */
package com.dralania.mokeng.module.main

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import kotlinx.android.synthetic.main.withdrawal_activity_result.*

@Route(path = "/PAGE/base/withdrawal/result")
class WithdrawalResultActivity : MySupportActivity<IPresenter>() {

    // ARouter fills these fields from extras under KEY_NAME and KEY_ATTACH, and @JvmField exposes
    // them as plain fields for that injection.
    @Autowired(name = "KEY_NAME")
    @JvmField
    var nickName: String = ""
    @Autowired(name = "KEY_ATTACH")
    @JvmField
    var money: String = ""

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.withdrawal_activity_result
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "结果详情"
        header_left.visibility = View.GONE
        header_corner.text = getString(R.string.complete)
        header_corner.setTextColor(Color.parseColor("#FFFFFF"))
        header_corner.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
        }

        // Shown with a yuan sign in front, so money "50" displays as ¥50.
        withdrawal_result_money.text = "¥$money"
        withdrawal_result_name.text = nickName
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
            // Returning true consumes the back press, so the default handling that would finish
            // the activity does not run; other keys fall through to super.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
