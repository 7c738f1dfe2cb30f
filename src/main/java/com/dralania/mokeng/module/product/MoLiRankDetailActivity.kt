/*
 * Shows one ranking's detail. It sets a title and builds a list header from moLiRank.myRank
 * (scores, framed avatar, VIP icon, champion count, medal icons), then shows the entries of
 * moLiRank.list below it. initData inflates and fills the header first and copies the entries into
 * mList. It then binds mAdapter to the RecyclerView and adds the header and an empty view. Because
 * header-and-empty is enabled, the header stays visible even when there are no entries.
 */
package com.dralania.mokeng.module.product

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.frame
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.MoLiRank
import com.dralania.mokeng.app.data.entity.newversion.MoLiRankInfo
import com.dralania.mokeng.module.product.adapter.MoLiRankDetailAdapter
import com.dralania.mokeng.widget.EmptyView1

/**
 * 魔力之王详情页
 */
@Route(path = "/PAGE/rank/moli/detail")
class MoLiRankDetailActivity : MySupportActivity<IPresenter>() {


    /**
     * lateinit with no check, so reading it in initData throws if the KEY_OBJECT extra was never
     * injected.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var moLiRank: MoLiRank

    /**
     * The backing list shared with mAdapter. initData refills it in place, so the adapter keeps
     * the same reference.
     */
    private val mList: MutableList<MoLiRankInfo> by lazy {
        mutableListOf()
    }

    private val mAdapter: MoLiRankDetailAdapter by lazy {
        MoLiRankDetailAdapter(mList)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.moli_rank_detail_activity
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.moli_rank_detail_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.moli_rank_detail_title).text = moLiRank.myRank.userName

        val header = ArmsUtils.inflate(activity, R.layout.moli_rank_detail_header)
        //当前积分
        header.findViewById<TextView>(R.id.moli_rank_detail_current_score).text = moLiRank.myRank.magicNum
        //累计榜单
        header.findViewById<TextView>(R.id.moli_rank_detail_history_score).text = moLiRank.myRank.totalMagicNum.toString()
        //头像
        header.findViewById<ImageView>(R.id.moli_rank_detail_avatar)?.let { avatarImg ->
            GlideArms.with(activity).load(moLiRank.myRank.userAvatar).apply(RequestOptions().override(dp2px(64)).transform(CenterCrop(), RoundedCorners(dp2px(12)))).into(avatarImg)
            val frameRequest = GlideArms.with(activity).load(moLiRank.myRank.avatarFrame)
            val frameImg = header.findViewById<ImageView>(R.id.moli_rank_detail_avatar_vip)
            frameImg.frame(avatarImg)
            frameRequest.into(frameImg)
        }
        //vip图标
        header.findViewById<ImageView>(R.id.moli_rank_detail_vip_icon).visibility = if (moLiRank.myRank.superVip == 1) View.VISIBLE else View.GONE
        //冠军次数
        header.findViewById<TextView>(R.id.moli_rank_detail_level_icon)?.let {
            // Example: champNum 3 shows "3冠". The layout holding it is hidden when champNum is 0
            // or less.
            it.text = "${moLiRank.myRank.champNum}冠"
        }
        header.findViewById<View>(R.id.moli_rank_detail_level_icon_layout)?.let {
            it.visibility = if (moLiRank.myRank.champNum > 0) View.VISIBLE else View.GONE
        }
        //勋章
        header.findViewById<LinearLayout>(R.id.moli_rank_detail_medal)?.let { layout ->
            moLiRank.myRank.medalUrls?.let { medalUrls ->
                for (s in medalUrls) {
                    val imageView = ImageView(activity)
                    val layoutParams = LinearLayout.LayoutParams(dp2px(18), dp2px(18))
                    layoutParams.setMargins(0, 0, dp2px(8), 0)
                    imageView.layoutParams = layoutParams
                    GlideArms.with(activity).load(s).centerCrop().into(imageView)
                    layout.addView(imageView)
                }
            }
        }

        // Clearing before addAll keeps rows from doubling if initData runs again.
        mList.clear()
        mList.addAll(moLiRank.list)
        findViewById<RecyclerView>(R.id.moli_rank_detail_recycler).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.moli_rank_detail_recycler))
        mAdapter.addHeaderView(header)
        // With this enabled, the header shows alongside the empty view when mList is empty,
        // instead of the empty view replacing it.
        mAdapter.setHeaderAndEmpty(true)
        val emptyView = EmptyView1(activity)
        emptyView.setMsg(getString(R.string.no_ranking_record))
        mAdapter.emptyView = emptyView

    }

    /**
     * Light status bar text and a transparent navigation bar. Unlike the other screens, no
     * statusBarView is set.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .fitsLayoutOverlapEnable(true)
            .transparentNavigationBar()
            .init()
    }

}
