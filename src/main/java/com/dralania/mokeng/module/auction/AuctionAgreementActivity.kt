/*
 * Shows the auction agreement page in a web view with a refuse and an agree button. Refusing just
 * closes the screen, while agreeing posts an EventBus event tagged "auctionbondpay" before
 * closing, so subscribers registered for that tag can react.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import kotlinx.android.synthetic.main.auction_agreement_activity.*
import org.simple.eventbus.EventBus

@Route(path = "/PAGE/auction/agreement")
class AuctionAgreementActivity : MySupportActivity<IPresenter>() {
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.auction_agreement_activity
    }

    override fun initOrientation() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        auction_agreement_web.loadUrl("https://app.example/agreements/auctionAgreement.html")
        // 拒绝
        auction_agreement_dis.setOnClickListener { finish() }
        // 同意
        auction_agreement_agr.setOnClickListener {
            // The event is posted before finish() so it goes out even though the screen closes at
            // once; the string payload is fixed and only the tag tells subscribers apart.
            EventBus.getDefault().post("ss", "auctionbondpay")
            finish()
        }
    }
}
