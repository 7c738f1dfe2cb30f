/*
 * Shows a list of congratulation entries one at a time, each in its own activity instance, with
 * the first entry's cover image and properties over an animated background. Closing it either
 * launches the same route again with the remaining entries or, after the last entry, posts a
 * BlindBoxEvent tagged "TAG_BlindBox" that BlindBoxDealActivity handles by reloading its list.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import kotlinx.android.synthetic.main.blindbox_dialog_activity.*

import org.simple.eventbus.EventBus

@Route(path = "/PAGE/blindBox/dialog")
class BlindBoxDialogActivity : MySupportActivity<IPresenter>() {

    /**
     * Must be non-empty: initData finishes at once otherwise, and onClick's !! relies on that
     * check.
     */
    @JvmField
    @Autowired(name = "KEY_LIST")
    var blindBoxes: MutableList<BlindBoxCongratulation>? = null
    override fun initOrientation() {
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.blindbox_dialog_activity
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .transparentNavigationBar().init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (blindBoxes == null || blindBoxes!!.size == 0) {
            finish()
            return
        }
        val animation = AnimationUtils.loadAnimation(this, R.anim.img_xz)
        // Runs the loaded animation at a constant rate instead of easing in and out.
        val interpolator = LinearInterpolator()
        animation.interpolator = interpolator
        blindbox_congratulation_bg.startAnimation(animation)
        // Only the first entry is shown; the others wait for later instances.
        GlideArms.with(activity).load(blindBoxes!![0].coverPic).into(blindbox_congratulation_image)
        blindbox_congratulation_text.text = blindBoxes!![0].skuProperties
    }

    @OnClick(R.id.dialog_cancel)
    fun onClick() {
        // With three entries, the first close removes one and opens a dialog for the remaining
        // two, the next leaves one, and the last close posts the event.
        if (blindBoxes!!.size > 1) {
            blindBoxes!!.removeAt(0)
            ARouter.getInstance().build("/PAGE/blindBox/dialog").withObject("KEY_LIST", blindBoxes).navigation(activity, LoginNavigationCallbackImpl())
        } else
            EventBus.getDefault().post(BlindBoxEvent(true), "TAG_BlindBox")
        // The current instance closes in both branches, so each entry's dialog goes away once the
        // next one is launched or the event is posted.
        finish()
    }
}
