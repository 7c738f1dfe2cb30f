/*
 * Shows one prize from a list passed through the router and, on close, walks the user through the
 * rest of the list one dialog at a time. A null or empty list closes the screen at once. When
 * there is more than one entry, closing drops the entry just shown and opens a fresh copy of this
 * route with the shorter list. Closing the last entry posts a BlindBoxEvent tagged "TAG_BlindBox"
 * instead.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.LuckCongratulation
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView1

import org.simple.eventbus.EventBus

@Route(path = "/PAGE/product/bounty/dialog1")
class BountyDialog1Activity : MySupportActivity<IPresenter>() {

    /**
     * Filled by ARouter from the "KEY_LIST" extra. It is mutable because onClick removes the head
     * entry before passing the list on.
     */
    @JvmField
    @Autowired(name = "KEY_LIST")
    var blindBoxes: MutableList<LuckCongratulation>? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.blindbox_dialog_activity
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsLayoutOverlapEnable(true).statusBarView(com.zalrevel.oqwj.R.id.view).transparentNavigationBar().init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // An early finish here means every later read of index 0 has an entry to read.
        if (blindBoxes == null || blindBoxes!!.size == 0) {
            finish()
            return
        }
        // The linear interpolator keeps the background spinning at a constant speed, with no
        // easing at the start or end of each turn.
        val rotate = AnimationUtils.loadAnimation(this, R.anim.img_xz)
        val lin = LinearInterpolator()
        rotate.interpolator = lin
        findViewById<ImageView>(R.id.blindbox_congratulation_bg).startAnimation(rotate)
        // Only the first entry is drawn, and onClick removes that same entry.
        GlideArms.with(activity).load(blindBoxes!![0].skuPicture).into(findViewById<ImageView>(R.id.blindbox_congratulation_image))
        findViewById<TextView>(R.id.blindbox_congratulation_text).text = blindBoxes!![0].skuProperties
        findViewById<FontTextView1>(R.id.sku_browser_item_level).text = blindBoxes!![0].remark
        // The level badge is shown only when the remark has text, so a null or empty remark leaves
        // no empty badge.
        if (blindBoxes!![0].remark.isNullOrEmpty()) {
            findViewById<FontTextView1>(R.id.sku_browser_item_level).visibility = View.GONE
        } else {
            findViewById<FontTextView1>(R.id.sku_browser_item_level).visibility = View.VISIBLE
        }
    }

    override fun initOrientation() {
    }

    @OnClick(R.id.blindbox_congratulation_close)
    fun onClick() {
        // With 3 entries the first close opens a dialog holding 2 entries, and the next opens one
        // holding 1. Closing that last dialog posts the event, so it is posted once per chain.
        if (blindBoxes!!.size > 1) {
            blindBoxes!!.removeAt(0)
            ARouter.getInstance().build("/PAGE/product/bounty/dialog1").withObject("KEY_LIST", blindBoxes).navigation(activity, LoginNavigationCallbackImpl())
        } else {
            EventBus.getDefault().post(BlindBoxEvent(true), "TAG_BlindBox")
        }
        // Both branches finish, so only one dialog of the chain stays on screen.
        finish()
    }
}
