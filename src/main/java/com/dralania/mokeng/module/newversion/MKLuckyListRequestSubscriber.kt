/*
 * Applies one LuckListInfo response to the lucky list screen. It stores the info on the activity,
 * fills the user's balances, switches between the first-try and start layouts, seeds the ranking
 * roll, and shows the king user or a placeholder. It then fills the recommended product carousel.
 * Every view and list it touches belongs to the activity, and the refresh flag decides whether a
 * carousel that is already filled is rebuilt.
 */
package com.dralania.mokeng.module.newversion

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckListInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.frame
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.ViewPagerIndicator
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

internal class MKLuckyListRequestSubscriber constructor(
        private val luckyList: MKLuckyListActivity,
        private val refresh: Boolean,
        handler: RxErrorHandler?): ErrorHandleSubscriber<LuckListInfo>(handler) {
    override fun onNext(info: LuckListInfo) {
        luckyList.mInfo = info
        luckyList.findViewById<FontTextView>(R.id.bounty_user_diamond).text = info.diamondNum.removeZero()
        luckyList.findViewById<FontTextView>(R.id.bounty_user_money).text = info.userMoney
        // When firstTry is 0, the try layout is shown, the start layout is hidden and the
        // activity's animation runs. Any other value does the reverse and skips the animation.
        luckyList.findViewById<RelativeLayout>(R.id.moli_list_start_layout).visibility = if (info.firstTry == 0) View.GONE else View.VISIBLE
        luckyList.findViewById<ConstraintLayout>(R.id.moli_list_try_layout).visibility = if (info.firstTry == 0) View.VISIBLE else View.GONE
        if (info.firstTry == 0) {
            luckyList.anim()
        }

        // The roll queue is seeded only while it is empty, so a later response does not append to
        // a queue that is still being shown. showNextRankingRoll is called only after seeding.
        if (luckyList.mRollQueue.isEmpty()) {
            info.magicRollList?.also {
                luckyList.mRollQueue.addAll(it)
                luckyList.showNextRankingRoll()
            }
        }

        if (info.kingUser != null) {
            frame(luckyList.findViewById(R.id.bounty_king_avatar_vip),luckyList.findViewById(R.id.bounty_king_avatar))
            GlideArms.with(luckyList.activity).load(info.kingUser.avatar).apply(RequestOptions().override(44.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(luckyList.findViewById(R.id.bounty_king_avatar))
            GlideArms.with(luckyList.activity).load(info.kingUser.avatarFrame).into(luckyList.findViewById(R.id.bounty_king_avatar_vip))
            val string = SpannableString("恶龙  ${info.kingUser.nickName}")
            // The span runs from 0 to 3 exclusive, which covers the two-character prefix plus the
            // first of its two spaces, so the nickname keeps its default colour.
            string.setSpan(ForegroundColorSpan(Color.parseColor("#FFB700")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            luckyList.findViewById<TextView>(R.id.bounty_king_name).text = string
            luckyList.findViewById<TextView>(R.id.bounty_king_remark).text = info.kingUser.remark
        } else {
            // Without a king user, the default avatar and fixed placeholder texts replace the
            // king's details, so nothing is left over from an earlier response.
            GlideArms.with(luckyList.activity).load(R.mipmap.ic_default_avatar).apply(RequestOptions().override(44.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(luckyList.findViewById(R.id.bounty_king_avatar))
            GlideArms.with(luckyList.activity).load("").into(luckyList.findViewById(R.id.bounty_king_avatar_vip))
            luckyList.findViewById<TextView>(R.id.bounty_king_name).text = "虚位以待"
            luckyList.findViewById<TextView>(R.id.bounty_king_remark).text = "成为新的恶龙获取海量钻石"
        }

        // On a refresh, a carousel that already has items is left as it is. Only the first load,
        // or a carousel that is still empty, is rebuilt from productList.
        if (refresh && luckyList.mReCommentList.isNotEmpty()) return

        luckyList.mReCommentList.clear()
        luckyList.mReCommentList.addAll(info.productList)
        luckyList.mReCommentAdapter.notifyInserted(info.productList.size)
        // The indicator is resized to the new product count and then redrawn.
        luckyList.findViewById<ViewPagerIndicator>(R.id.product_indicator).setViewPager(luckyList.mReCommentList.size,false)
        luckyList.findViewById<ViewPagerIndicator>(R.id.product_indicator).invalidate()

        // The recommendation animation is visible only when there is at least one product.
        if (luckyList.mReCommentList.isNotEmpty()) {
            luckyList.findViewById<LottieAnimationView>(R.id.moli_list_recomment_animation).visibility = View.VISIBLE
        } else {
            luckyList.findViewById<LottieAnimationView>(R.id.moli_list_recomment_animation).visibility = View.GONE
        }

        // The target is 10000 times the item count, far from both ends. With 5 products it is
        // 50000, a multiple of the size, so it maps to the first product if positions are taken
        // modulo the size. With no products it is 0.
        val centerIndex = 10000 * luckyList.mReCommentList.size
        luckyList.findViewById<RecyclerView>(R.id.moli_list_recomment_recycler).scrollToPosition(centerIndex)
    }
}
