/*
 * Shows the user's points and membership page: the avatar and level badge, progress toward the
 * next level, spendable points, a two-column grid of equities and a horizontal row of redeemable
 * coupons. Every resume reloads the detail from the server, and the result refills the two
 * activity-owned lists that the adapters were built over. Tapping a coupon child view asks for
 * confirmation, sends an exchange request and, on success, opens a result page. Header buttons
 * close the screen or open the record page, and a third button opens a web page.
 */
package com.dralania.mokeng.module.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.IntegralCoupon
import com.dralania.mokeng.app.data.entity.newversion.IntegralDetail
import com.dralania.mokeng.app.data.entity.newversion.IntegralEquity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.adapter.IntegralCouponAdapter
import com.dralania.mokeng.module.mine.adapter.IntegralEquityAdapter
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.mine_activity_integral_detail.*

@Route(path = "/PAGE/mine/integral/detail")
class MineIntegralDetailActivity : MySupportActivity<IPresenter>() {

    // The same list instance backs equityAdapter, so later updates must change its contents in
    // place rather than replace it.
    private val equityList: MutableList<IntegralEquity> by lazy { ArrayList<IntegralEquity>() }

    private val equityAdapter: IntegralEquityAdapter by lazy { IntegralEquityAdapter(equityList) }

    private val couponList: MutableList<IntegralCoupon> by lazy { ArrayList<IntegralCoupon>() }

    private val couponAdapter: IntegralCouponAdapter by lazy { IntegralCouponAdapter(couponList) }

    // The base activity inflates this layout resource id.
    override fun initView(savedInstanceState: Bundle?) = R.layout.mine_activity_integral_detail

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.integral_detail)
        header_corner.text = getString(R.string.integral_record)

        // setup equity list
        integral_detail_equity_recycler.layoutManager = GridLayoutManager(activity, 2)
        // Attaching through the adapter ties it to this RecyclerView so the adapter can reach its
        // views.
        equityAdapter.bindToRecyclerView(integral_detail_equity_recycler)

        // setup coupon list
        val couponLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        integral_detail_coupon_recycler.layoutManager = couponLayoutManager
        // Adds 8dp between neighbouring coupon cards.
        integral_detail_coupon_recycler.addItemDecoration(HorizontalSpacingItemDecoration(8.dp2px(), false))
        couponAdapter.bindToRecyclerView(integral_detail_coupon_recycler)
        // The position indexes couponList: its score fills the confirm message and its id is sent
        // to the exchange call.
        couponAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
            MessageDialog.Builder(activity)
                .setTitle(R.string.redemption_confirm)
                .setMessage(getString(R.string.redemption_need_integral_count_confirm, couponList[position].score))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // The response body is dropped by map { true }, so only a successful
                        // emission matters. The lifecycle binding stops delivery once the activity
                        // is gone.
                        repositoryManager.obtainRetrofitService(CommonService::class.java)
                            .integralCouponExchange(couponList[position].id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { true }
                            .compose(RxLifecycleUtils.bindToLifecycle<Boolean>(this@MineIntegralDetailActivity))
                            .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler) {
                                override fun onNext(result: Boolean) {
                                    super.onNext(result)
                                    // Opens the operation result route with KEY_TYPE 2, passing
                                    // the login navigation callback.
                                    ARouter.getInstance()
                                        .build("/PAGE/prssoduct/operate/result")
                                        .withInt("KEY_TYPE", 2)
                                        .navigation(activity, LoginNavigationCallbackImpl())
                                }
                            })
                    }
                }).show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()

        // Reloading here rather than once in initData means points and coupons are current again
        // after returning from the record or result pages.
        getDetailInfo()
    }

    @OnClick(R.id.header_left, R.id.header_right, R.id.integral_detail_web)
    fun onClick(view: View) {
        // Routes each bound header or web button by its view id; other ids do nothing.
        when (view.id) {
            R.id.header_left -> finish()

            R.id.header_right -> {
                ARouter.getInstance()
                    .build("/PAGE/mine/integral/record")
                    .navigation(activity, LoginNavigationCallbackImpl())
            }

            R.id.integral_detail_web -> {
                ARouter.getInstance()
                    .build("/PAGE/base/web")
                    .withString("KEY_URL", "https://www.appsite.example/bannerjump/UsersManual/vip.html")
                    .navigation()
            }

            else -> {

            }
        }
    }

    private fun getDetailInfo() {
        // Unwraps the response to its result field before handing it to the main-thread
        // subscriber.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .integralDetail()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle<IntegralDetail>(this))
            .subscribe(object : ProgressSubscriber<IntegralDetail>(activity, errorHandler) {
                override fun onNext(detail: IntegralDetail) {
                    super.onNext(detail)

                    // user info
                    GlideArms.with(activity).load(detail.userInfo.avatar)
                        .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(12.dp2px())))
                        .into(integral_detail_user_avatar)
                    // The level drives which image the badge drawable shows, through its image
                    // level.
                    integral_detail_user_type.setImageLevel(detail.userInfo.vipLevel)

                    // Levels 0 to 3 get a computed partial bar, and any higher level shows a full
                    // bar.
                    if (detail.userInfo.vipLevel < 4) {
                        // Cleared first so old tips do not stay if vipLevelArr has no entry for
                        // the next level; the bar keeps its previous value in that case.
                        integral_detail_progress_tips.text = ""
                        // starting score of the current level
                        var currScore = 0
                        // This finds the current level's starting score, then the next level's
                        // entry. It relies on the current level appearing earlier in vipLevelArr;
                        // otherwise currScore stays 0 when the next level is reached.
                        for (level in detail.vipLevelArr) {
                            if (level.level == detail.userInfo.vipLevel) {
                                currScore = level.score
                                continue
                            }
                            if (level.level == detail.userInfo.vipLevel + 1) {
                                // 每个等级升级进度
                                val base = when (detail.userInfo.vipLevel) {
                                    0 -> 0
                                    1 -> 25
                                    2 -> 50
                                    3 -> 75
                                    else -> 0
                                }
                                // 起始到现在有多少积分
                                val havePoint = detail.userInfo.vipScore - currScore
                                // 该等级总共需要多少积分
                                val needPoint = level.score - currScore
                                // Integer math, for example level 1 with currScore 100, next level
                                // score 300 and vipScore 200: havePoint 100, needPoint 200,
                                // progress 25 + 100*25/200 = 25 + 12 = 37.
                                val progress = base + havePoint * 25 / needPoint
                                progressBar.progress = progress
                                integral_detail_progress_tips.text =
                                    getString(R.string.upgrade_integral, level.level, level.score - detail.userInfo.vipScore)
                                break
                            }
                        }
                    } else {
                        progressBar.progress = 100
                        integral_detail_progress_tips.text = getString(R.string.reached_full_level)
                    }

                    // integral
                    integral_detail_score_left.text = detail.userInfo.useVipScore.toString()

                    // equity list
                    equityList.clear()
                    // Clearing and refilling the list keeps the instance the adapter holds, and
                    // notifyDataSetChanged then redraws the whole grid.
                    equityList.addAll(detail.vipEquityArr)
                    equityAdapter.notifyDataSetChanged()

                    // coupon list
                    couponList.clear()
                    // Same in-place refill for the coupon row; positions used by the click handler
                    // index this refreshed list.
                    couponList.addAll(detail.vipCouponArr)
                    couponAdapter.notifyDataSetChanged()
                }
            })
    }
}
