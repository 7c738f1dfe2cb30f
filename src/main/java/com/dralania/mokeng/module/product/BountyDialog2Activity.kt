/*
 * Shows every prize of a routed list at once in a three-column grid, over the same rotating
 * background as the single-prize dialog. A null or empty list finishes the screen before anything
 * is drawn. Closing only finishes; it neither posts an event nor opens another dialog.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.LuckCongratulation
import com.dralania.mokeng.module.product.adapter.BountyDialogAdapter

@Route(path = "/PAGE/product/bounty/dialog2")
class BountyDialog2Activity : MySupportActivity<IPresenter>() {
    private var mAdapter: BountyDialogAdapter? = null

    /**
     * Filled by ARouter from "KEY_LIST". It is only read here, never shortened.
     */
    @JvmField
    @Autowired(name = "KEY_LIST")
    var blindBoxes: List<LuckCongratulation>? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.blindbox_dialog_activity2
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsLayoutOverlapEnable(true).statusBarView(com.zalrevel.oqwj.R.id.view).transparentNavigationBar().init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // This guard keeps an adapter from being built over a missing or empty list.
        if (blindBoxes == null || blindBoxes!!.size == 0) {
            finish()
            return
        }

        // The background spins at a constant speed, as in the single-prize dialog.
        val rotate = AnimationUtils.loadAnimation(this, R.anim.img_xz)
        val lin = LinearInterpolator()
        rotate.interpolator = lin
        findViewById<ImageView>(R.id.blindbox_congratulation_bg).startAnimation(rotate)

        // Three columns per row, so 7 entries fill two full rows and put one entry on a third.
        findViewById<RecyclerView>(R.id.blindbox_congratulation_recycler).layoutManager = GridLayoutManager(activity, 3)
        // The whole list goes to the adapter in one step; no paging or later update happens on
        // this screen.
        mAdapter = BountyDialogAdapter(blindBoxes!!)
        mAdapter?.bindToRecyclerView(findViewById(R.id.blindbox_congratulation_recycler))

    }

    override fun initOrientation() {
    }

    /**
     * Closing only ends this screen. Unlike the single-prize dialog, it posts no event.
     */
    @OnClick(R.id.blindbox_congratulation_close)
    fun onClick() {
        finish()
    }


}
