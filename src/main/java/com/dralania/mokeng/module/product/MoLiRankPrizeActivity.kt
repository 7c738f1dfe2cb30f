/*
 * Shows the reward rules as a single remote image, with a back button that closes the screen.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity

/**
 * 魔力之王奖励规则
 */
@Route(path = "/PAGE/rank/moli/rule")
class MoLiRankPrizeActivity : MySupportActivity<IPresenter>() {


    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.moli_rank_prize_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.moli_rank_back).setOnClickListener {
            finish()
        }
        // The URL is fixed in code, and this screen takes no route data.
        GlideArms.with(activity).load("https://images.example/image/mls/mls_rank_prize.png").into(findViewById<ImageView>(R.id.moli_rank_prize_rule_image))
    }

    /**
     * Same bar setup as the brave dialog but with light status bar text.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(com.zalrevel.oqwj.R.id.view)
                .transparentNavigationBar()
                .init()
    }
}
