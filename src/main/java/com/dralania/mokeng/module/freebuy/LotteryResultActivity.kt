/*
 * Displays the outcome of one lottery draw from a LotteryDetail passed in through ARouter, with a
 * list of LotteryProgress rows beneath it. initData builds the header and the list, then hands the
 * injected detail to updateUI, which fills the status banner, prize images and price and replaces
 * the list contents. The activity is the list's click listener, so tapping a row opens that
 * lottery's home page by its id. If no detail was injected, the views keep their layout defaults
 * and the list stays empty.
 */
package com.dralania.mokeng.module.freebuy

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.LotteryDetail
import com.dralania.mokeng.app.data.entity.newversion.LotteryProgress
import com.dralania.mokeng.app.utils.decoration.SpacingItemDecoration
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.module.freebuy.adapter.LotteryProgressAdapter
import kotlinx.android.synthetic.main.lottery_result_activity.*

@Route(path = "/PAGE/lottery/result")
class LotteryResultActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    // One mutable list shared with mAdapter; updateUI changes it in place instead of replacing it,
    // because the adapter holds this same instance.
    private val mList by lazy {
        emptyList<LotteryProgress>().toMutableList()
    }
    private val mAdapter by lazy {
        LotteryProgressAdapter(mList)
    }

    // Filled by ARouter from the KEY_OBJECT extra; when it is null, updateUI is never called.
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var mDetail: LotteryDetail? = null

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.lottery_result_activity

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.free_lottery)
        header_corner.text = getString(R.string.rule)
        header_right.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/web")
                .withString("KEY_URL", "https://lottery.example/agreements/freeLotteryAgreement.html")
                .navigation()
        }
        header_left.setOnClickListener { finish() }
        lottery_result_recycler.layoutManager = LinearLayoutManager(activity)
        lottery_result_recycler.addItemDecoration(
            SpacingItemDecoration(dp2px(12))
        )
        // bindToRecyclerView attaches the adapter to the RecyclerView, so no separate adapter
        // assignment is needed.
        mAdapter.bindToRecyclerView(lottery_result_recycler)
        mAdapter.onItemClickListener = this

        mDetail?.let(this::updateUI)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The is-check both narrows the row to LotteryProgress and skips a null item, in which
        // case nothing is opened.
        val item = adapter.getItem(position)
        if (item is LotteryProgress) {
            ARouter.getInstance().build("/PAGE/lottery/home").withString("KEY_ID", item.id).navigation()
        }
    }

    private fun updateUI(detail: LotteryDetail) {
        mDetail = detail
        // Only isWin 1 gets the winning background; 2 (did not take part) and every other value
        // share the neutral one, while the status text below does tell 2 apart.
        lottery_result_layout.setBackgroundResource(
            when (detail.isWin) {
                1 -> {
                    R.drawable.lottery_win_bg
                }
                else -> {
                    R.drawable.shape_c_eeeeee_12
                }
            }
        )
        lottery_result_status.text = when (detail.isWin) {
            1 -> {
                getString(R.string.congratulations)
            }
            2 -> {
                getString(R.string.you_didnot_participate_this_draw)
            }
            else -> {
                getString(R.string.you_didnot_win_the_prize)
            }
        }
        lottery_result_code.text = "${getString(R.string.prize_number)}：${detail.winCode}"

        // The avatar is requested at 16dp and cropped with 4dp corners; the cover below uses 220dp
        // with 16dp corners.
        GlideArms.with(activity)
            .load(detail.winAvatar)
            .apply(
                RequestOptions()
                    .override(dp2px(16))
                    .transform(CenterCrop(), RoundedCorners(dp2px(4)))
            )
            .into(lottery_result_avatar)
        GlideArms.with(activity)
            .load(detail.coverPic)
            .apply(
                RequestOptions()
                    .override(dp2px(220))
                    .transform(CenterCrop(), RoundedCorners(dp2px(16)))
            )
            .into(lottery_gift_image)
        // Tapping the cover opens the product page keyed by protoId, not by the lottery id used
        // for list rows.
        lottery_gift_image.setOnClickListener {
            ARouter.getInstance().build("/PAGE/prssoduct")
                .withString("KEY_ID", detail.protoId)
                .navigation()
        }
        lottery_gift_name.text = detail.name
        lottery_gift_price.text = "${getString(R.string.offer_price)}  ¥${detail.price.removeZero()}"
        // ORing in STRIKE_THRU_TEXT_FLAG keeps the paint's existing flags and strikes the offer
        // price through.
        lottery_gift_price.paint.apply {
            flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        lottery_result_time.text = detail.endTimeStr

        // Clearing before adding means a repeated updateUI shows only the new detail's rows rather
        // than an appended copy; notifyDataSetChanged then redraws all of them.
        mList.clear()
        mList.addAll(detail.progressList)
        mAdapter.notifyDataSetChanged()
    }
}
