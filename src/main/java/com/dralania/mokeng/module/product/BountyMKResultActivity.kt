/*
 * Shows the outcome of a draw held in rewardResult, which the autowired class in the other file
 * fills from the intent's KEY_OBJECT extra and which must be set before initData runs. initData
 * starts the spinning background and leaves at once on an empty list. Otherwise it shows either a
 * three-column grid for several items or one detailed card for a single item, flags king items,
 * and wires the backpack, share and close buttons. The adapter is built lazily from
 * rewardResult.list, so it is only created inside the multi-item branch, after rewardResult is
 * assigned.
 */
package com.dralania.mokeng.module.product

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.product.adapter.BountyResultAdapter
import kotlinx.android.synthetic.main.bounty_activity_result.*
import kotlin.math.floor

/**
 * 抽奖结果展示页
 */
@Route(path = "/PAGE/product/bounty/result")
class BountyMKResultActivity : MySupportActivity<IPresenter>() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which is why
     * everything that uses it waits until initData.
     */
    lateinit var rewardResult: MoLiRewardResult

    /**
     * Lazy, so the list is read on first use in the grid branch rather than at construction, when
     * rewardResult is not yet set.
     */
    private val mAdapter by lazy {
        BountyResultAdapter(rewardResult.list)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.bounty_activity_result
    }

    override fun initData(savedInstanceState: Bundle?) {

        // The linear interpolator keeps the background rotation at a constant speed instead of
        // easing in and out.
        val bgImg = AnimationUtils.loadAnimation(this, R.anim.img_xz)
        val lin = LinearInterpolator()
        bgImg.interpolator = lin
        blindbox_congratulation_bg.startAnimation(bgImg)
        result_close.setOnClickListener { finish() }

        // With nothing to show the page closes, and the return stops the code below from reaching
        // list[0].
        if (rewardResult.list.isEmpty()) {
            finish()
            return
        }
        // Two or more items use the grid and hide the single card, so for example five rewards
        // fill two rows of three.
        if (rewardResult.list.size > 1) {
            result_single_layout.visibility = GONE
            result_recycler.run {
                layoutManager = GridLayoutManager(activity, 3)
                mAdapter.bindToRecyclerView(result_recycler)
                // Only non-null BlindBoxCongratulation items navigate, and only when protoId is
                // non-empty; any other item shows the data-error toast.
                mAdapter.setOnItemClickListener { adapter, _, position ->
                    if (adapter.getItem(position) != null && adapter.getItem(position) is BlindBoxCongratulation) {
                        if ((adapter.getItem(position) as BlindBoxCongratulation).protoId.isNotEmpty())
                            PageUtils.productJumpCheck(activity, (adapter.getItem(position) as BlindBoxCongratulation).protoId)
                    } else {
                        showToast(R.string.date_error)
                    }
                }
            }
        } else {
            // Reaching this branch means exactly one item, since the empty case has already
            // returned.
            result_single_layout.visibility = VISIBLE
            result_single_layout.setOnClickListener {
                if ((rewardResult.list[0] as BlindBoxCongratulation).protoId?.isNotEmpty() == true)
                    PageUtils.productJumpCheck(activity, (rewardResult.list[0] as BlindBoxCongratulation).protoId)
            }
            val recommend = rewardResult.list[0] as BlindBoxCongratulation
            // The crown icon is shown only when isKing is exactly 1.
            blindbox_item_icon.visibility = if (recommend.isKing == 1) VISIBLE else GONE
            // The cover is requested at 106dp, then center-cropped before the 8dp corners are
            // rounded, so the rounding applies to the cropped square.
            GlideArms.with(activity).apply {
                load(recommend.coverPic)
                        .apply(RequestOptions()
                                .override(106.dp2px())
                                .transform(CenterCrop(), RoundedCorners(8.dp2px())))
                        .into(bounty_sku_item_avatar)
            }
            bounty_sku_item_level.text = recommend.remark
            // The label background depends on childType: 4 and 5 share one shape, 10 and 11 each
            // have their own, and any other value, such as 0, gets the default.
            bounty_sku_item_level.setBackgroundResource(
                    when (recommend.childType) {
                        4, 5 -> R.drawable.shape_c_ffcef_15_1
                        10 -> R.drawable.shape_c_eb80f7_15_1
                        11 -> R.drawable.shape_c_88d4bc_15_1
                        else -> R.drawable.shape_c_e99c7b_15_1
                    }
            )
        }

        // result_king is only ever made visible here, so one king item anywhere in the list is
        // enough to show it.
        for (item in rewardResult.list) {
            if (item.isKing == 1) {
                result_king.visibility = VISIBLE
            }
        }

        // Both backpack buttons open the same route, with the login callback handling navigation
        // that needs a signed-in user.
        result_backpack.setOnClickListener { ARouter.getInstance().build("/PAGE/product/bounty/backpack").navigation(activity, LoginNavigationCallbackImpl()) }
        result_backpack1.setOnClickListener { ARouter.getInstance().build("/PAGE/product/bounty/backpack").navigation(activity, LoginNavigationCallbackImpl()) }
        // showShare controls both whether sharing is offered and which label the finish button
        // carries.
        result_share.visibility = if (rewardResult.showShare) VISIBLE else GONE
        result_one_more.text = if (rewardResult.showShare) "再抽一次" else "确定"

        // The invite code falls back to empty when no user info is stored. The thumbnail is a
        // snapshot of picture_content, as wide as the view and floor(width * 0.8) tall, so a
        // 500px-wide view gives 500x400.
        result_share.setOnClickListener {
            val userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as? UserInfo
            WeiXinHelper.shareToMiniWX(activity,
                    "/pages/index/detail?pId=${rewardResult.pId}&type=9&incode=${userInfo?.inviteCode
                            ?: ""}", rewardResult.shareText ?: "",
                    "https://share.example/skip.html?goodsId=${rewardResult.pId}&type=9",
                    rewardResult.shareImg ?: "",
                    "Other",
                    bitmap = WeiXinHelper.getBitmap(activity,
                            Bitmap
                                    .createBitmap(picture_content.width,
                                            floor(picture_content.width * 0.8).toInt(), Bitmap.Config.ARGB_8888)
                                    .apply {
                                        picture_content.draw(Canvas(this))
                                    }))
        }

        // Whatever its label, this button only closes the page.
        result_one_more.setOnClickListener { finish() }

    }

}
