/*
 * Shows a ranking screen in which the current user's own entry and the top three places go into a
 * header view, and every entry ranked below third goes into a RecyclerView list. Two tab buttons
 * switch the type sent to ProductService.moLiRank between 0 and 1 and reload. Each load runs one
 * Rx chain that fills the header on the main thread, then hands the remaining entries to the
 * adapter. A sequence counter shared by the chain and its subscriber stops an older response from
 * overwriting a newer one. Tapping an avatar, a list row or the user's own row fetches that user's
 * detail and opens the detail page.
 */
package com.dralania.mokeng.module.product

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.MoLiRank
import com.dralania.mokeng.app.data.entity.newversion.MoLiRankInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.frame
import com.dralania.mokeng.app.utils.BorderRoundTransformation
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.product.adapter.MoLiRankAdapter
import com.dralania.mokeng.widget.FontTextView1
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Route(path = "/PAGE/rank/moli")
class MoLiRankActivity : MySupportActivity<IPresenter>() {
    /**
     * Ranking kind sent with every request: the week tab sets 0 and the total tab sets 1. It
     * starts at 0, the same value the week tab sets.
     */
    private var type = 0

    /**
     * Incremented by every request(), so that only the latest response updates the screen.
     */
    private var requestSeq = 0

    /**
     * Header inflated in initData. request() writes into it, so it must be assigned before the
     * first request(); initData keeps this by calling request() last.
     */
    lateinit var view: View
    /**
     * Backing list given to the adapter. It holds only entries ranked below third and is refilled
     * in place by each accepted response.
     */
    private val mList: MutableList<MoLiRankInfo> by lazy { mutableListOf<MoLiRankInfo>() }
    private val mAdapter: MoLiRankAdapter by lazy { MoLiRankAdapter(mList) }

    override fun initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsLayoutOverlapEnable(true)
                .transparentNavigationBar()
                .init()
    }

    /**
     * Returns the layout resource id that the base activity inflates for this screen.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.moli_rank_activity
    }

    /**
     * Wires the views once. The header is attached before the first request so its fields exist
     * when the response fills them.
     */
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.moli_rank_back).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.moli_rank_recycler).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.moli_rank_recycler))

        view = ArmsUtils.inflate(activity, R.layout.moli_rank_header)
        mAdapter.addHeaderView(view)

        // Child taps inside a list row take that row's userId from mList and pass it to
        // jumpDetail.
        mAdapter.setOnItemChildClickListener { _, _, position -> jumpDetail(mList[position].userId) }

        // Each tab sets type, swaps which background marker is visible and reloads. A tap on the
        // tab that is already selected still issues a new request.
        findViewById<FontTextView1>(R.id.moli_rank_list_week).setOnClickListener {
            type = 0
            findViewById<ImageView>(R.id.moli_rank_list_week_bg).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.moli_rank_list_total_bg).visibility = View.INVISIBLE
            request()
        }

        findViewById<FontTextView1>(R.id.moli_rank_list_total).setOnClickListener {
            type = 1
            findViewById<ImageView>(R.id.moli_rank_list_week_bg).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.moli_rank_list_total_bg).visibility = View.VISIBLE
            request()
        }

        findViewById<TextView>(R.id.moli_rank_prize_rule).setOnClickListener { ARouter.getInstance().build("/PAGE/rank/moli/rule").navigation() }

        request()
    }

    /**
     * Loads one ranking for the current type, fills the header with the user's own entry and the
     * top three, and puts the rest into the list.
     */
    private fun request() {
        val seq = ++requestSeq
        // The filter right after the switch to the main thread drops a stale response before it
        // touches the header, and onNext checks seq again. Example: a week tap gives seq 2 and a
        // total tap gives seq 3 before seq 2 answers; when seq 2 arrives, requestSeq is 3, so it
        // is discarded. The header edits in the map and flatMap steps follow observeOn, so they
        // run on the main thread.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .moLiRank(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { seq == requestSeq }
                .map { it.result }
                .map {
                    // A rankNum of 0 for the current user is shown as a dash instead of a number.
                    view.findViewById<TextView>(R.id.moli_rank_my_num).text = if (it.myRank.rankNum == 0) "-" else it.myRank.rankNum.toString()
                    view.findViewById<TextView>(R.id.moli_rank_my_name).text = it.myRank.userName

                    // For any count of 0 or more, exactly one of the champion label and its empty
                    // placeholder is visible. A count of 2 shows the label with 2 and hides the
                    // placeholder; a count of 0 does the reverse.
                    view.findViewById<TextView>(R.id.moli_rank_my_level).also { v ->
                        v.visibility = if (it.myRank.champNum > 0) View.VISIBLE else View.GONE
                        v.text = "${it.myRank.champNum}冠"
                    }
                    view.findViewById<View>(R.id.moli_rank_my_level_empty).visibility = if (it.myRank.champNum == 0) View.VISIBLE else View.GONE

                    view.findViewById<TextView>(R.id.moli_rank_my_score).text = it.myRank.magicNum

                    GlideArms.with(activity)
                            .load(it.myRank.userAvatar)
                            .apply(RequestOptions().override(dp2px(40)).transform(CenterCrop(), RoundedCorners(dp2px(12))))
                            .into(view.findViewById<ImageView>(R.id.moli_rank_my_avatar))
                    val mipView = view.findViewById<ImageView>(R.id.moli_rank_my_avatar_vip)
                    val avatarView = view.findViewById<ImageView>(R.id.moli_rank_my_avatar)
                    // frame receives the overlay view and the avatar view before the overlay image
                    // is loaded into the overlay.
                    frame(mipView, avatarView)
                    GlideArms.with(activity).load(it.myRank.avatarFrame).into(mipView)

                    // The listener is replaced on each response, so a tap on the own row uses the
                    // latest userId. An empty id makes jumpDetail do nothing.
                    view.findViewById<View>(R.id.moli_rank_my_layout).setOnClickListener { _ -> jumpDetail(it.myRank.userId) }

                    // Only the ranked list goes downstream; the own-rank part is used up here.
                    return@map it.list
                }
                .flatMap {
                    // the first three places go to the header, padded with empty entries
                    for (i in 0 until 3) {
                        // Slots are walked by index, but updateTop places each entry by its own
                        // rankNum. Example: with a two-entry list, i = 0 and 1 use those entries,
                        // and i = 2 builds a placeholder with rankNum 3, which writes blank text
                        // into the third slot left over from an earlier load.
                        if (i < it.size) {
                            updateTop(it[i])
                        } else {
                            // The placeholder has an empty userId, so jumpDetail ignores a tap on
                            // its avatar.
                            updateTop(MoLiRankInfo("", "", "", "", i + 1, "", 0, 0, null, "", 0))
                        }
                    }
                    // Only entries with rankNum greater than 3 reach the list. An empty input
                    // still emits an empty list, which clears the RecyclerView.
                    return@flatMap Observable.fromIterable(it).filter { it.rankNum > 3 }.toList().toObservable()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProgressSubscriber<MutableList<MoLiRankInfo>>(activity, errorHandler) {
                    override fun onNext(rankInfo: MutableList<MoLiRankInfo>) {
                        super.onNext(rankInfo)
                        // Second guard, for a request started after this response had already
                        // passed the filter.
                        if (seq != requestSeq) return

                        // mList is the list the adapter was built with, so it is cleared and
                        // refilled in place, and then the adapter redraws all rows.
                        mList.clear()
                        mList.addAll(rankInfo)

                        mAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Writes one entry into the header slot chosen by its rankNum; any other rank is ignored. The
     * three branches differ only in view ids, avatar size (100dp for first, 64dp for the others),
     * corner radius and border colour.
     */
    private fun updateTop(rankInfo: MoLiRankInfo) {
        when (rankInfo.rankNum) {
            1 -> {
                view.findViewById<TextView>(R.id.moli_rank_top_one_score).text = rankInfo.magicNum
                view.findViewById<TextView>(R.id.moli_rank_top_one_name).text = rankInfo.userName
                // The level views are looked up with a safe call, so a slot whose layout lacks
                // them is skipped without a crash.
                view.findViewById<TextView>(R.id.moli_rank_top_one_level)?.also { v ->
                    v.visibility = if (rankInfo.champNum > 0) View.VISIBLE else View.GONE
                    v.text = "${rankInfo.champNum}冠"
                }
                view.findViewById<View>(R.id.moli_rank_top_one_level_empty)?.also { v ->
                    v.visibility = if (rankInfo.champNum == 0) View.VISIBLE else View.GONE
                }

                val avatarView = view.findViewById<ImageView>(R.id.moli_rank_top_one_avatar)
                GlideArms.with(activity)
                        .load(rankInfo.userAvatar)
                        .apply(RequestOptions()
                                .override(dp2px(100)).transform(CenterCrop(), BorderRoundTransformation(activity, dp2px(16), 0, dp2px(3), Color.parseColor("#FDDF4C"), 15)))
                        .into(avatarView)
                // The listener captures this entry and is replaced on every update. Placeholders
                // carry an empty userId, so a tap on them does nothing.
                avatarView.setOnClickListener { jumpDetail(rankInfo.userId) }
                val mipView = view.findViewById<ImageView>(R.id.moli_rank_top_one_avatar_vip)
                frame(mipView, avatarView)
                GlideArms.with(activity).load(rankInfo.avatarFrame).into(mipView)
            }
            2 -> {
                view.findViewById<TextView>(R.id.moli_rank_top_two_score).text = rankInfo.magicNum
                view.findViewById<TextView>(R.id.moli_rank_top_two_name).text = rankInfo.userName
                view.findViewById<TextView>(R.id.moli_rank_top_two_level)?.also { v ->
                    v.visibility = if (rankInfo.champNum > 0) View.VISIBLE else View.GONE
                    v.text = "${rankInfo.champNum}冠"
                }
                view.findViewById<View>(R.id.moli_rank_top_two_level_empty)?.also { v ->
                    v.visibility = if (rankInfo.champNum == 0) View.VISIBLE else View.GONE
                }

                val avatarView = view.findViewById<ImageView>(R.id.moli_rank_top_two_avatar)
                GlideArms.with(activity)
                        .load(rankInfo.userAvatar)
                        .apply(RequestOptions()
                                .override(dp2px(64)).transform(CenterCrop(), BorderRoundTransformation(activity, dp2px(12), 0, dp2px(3), Color.parseColor("#0ACDF2"), 15)))
                        .into(avatarView)
                avatarView.setOnClickListener { jumpDetail(rankInfo.userId) }
                val mipView = view.findViewById<ImageView>(R.id.moli_rank_top_two_avatar_vip)
                frame(mipView, avatarView)
                GlideArms.with(activity).load(rankInfo.avatarFrame).into(mipView)
            }
            3 -> {
                view.findViewById<TextView>(R.id.moli_rank_top_three_score).text = rankInfo.magicNum
                view.findViewById<TextView>(R.id.moli_rank_top_three_name).text = rankInfo.userName
                view.findViewById<TextView>(R.id.moli_rank_top_three_level)?.also { v ->
                    v.visibility = if (rankInfo.champNum > 0) View.VISIBLE else View.GONE
                    v.text = "${rankInfo.champNum}冠"
                }
                view.findViewById<View>(R.id.moli_rank_top_three_level_empty)?.also { v ->
                    v.visibility = if (rankInfo.champNum == 0) View.VISIBLE else View.GONE
                }

                val avatarView = view.findViewById<ImageView>(R.id.moli_rank_top_three_avatar)
                GlideArms.with(activity)
                        .load(rankInfo.userAvatar)
                        .apply(RequestOptions()
                                .override(dp2px(64)).transform(CenterCrop(), BorderRoundTransformation(activity, dp2px(12), 0, dp2px(3), Color.parseColor("#FD48D1"), 15)))
                        .into(avatarView)
                avatarView.setOnClickListener { jumpDetail(rankInfo.userId) }
                val mipView = view.findViewById<ImageView>(R.id.moli_rank_top_three_avatar_vip)
                frame(mipView, avatarView)
                GlideArms.with(activity).load(rankInfo.avatarFrame).into(mipView)
            }
        }
    }

    /**
     * Returns at once for an empty id, as placeholders have. Otherwise it fetches the user's
     * detail first. Only onNext navigates: it passes the result under KEY_OBJECT to the detail
     * route, with LoginNavigationCallbackImpl as the navigation callback. Failures go to the
     * ProgressSubscriber with errorHandler rather than opening the page.
     */
    private fun jumpDetail(userId: String) {
        if (userId.isEmpty()) return
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .moLiRankDetail(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }.subscribe(object : ProgressSubscriber<MoLiRank>(activity, errorHandler) {
                    override fun onNext(rank: MoLiRank) {
                        super.onNext(rank)
                        ARouter.getInstance().build("/PAGE/rank/moli/detail")
                                .withObject("KEY_OBJECT", rank)
                                .navigation(activity, LoginNavigationCallbackImpl())
                    }
                })
    }

}
