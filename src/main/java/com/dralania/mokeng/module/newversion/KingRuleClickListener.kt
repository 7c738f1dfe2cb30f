/*
 * Single shared click handler that opens the base web page route with the rule page URL under
 * KEY_URL. The clicked view is ignored.
 */
package com.dralania.mokeng.module.newversion

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

/**
 *  点击跳转规则页 :H5
 */
internal object KingRuleClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ARouter
            .getInstance()
            .build("/PAGE/base/web")
            .withString( "KEY_URL", "https://app.example/agreements/mlsKingRule.html")
            .navigation()
    }
}
