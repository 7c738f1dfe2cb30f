/*
 * Shows the seller's side of one auction whose id arrives through routing, for auctions awaiting
 * payment or awaiting delivery. initData checks the id, wires the header, the record list and the
 * delivery button, then calls request to load the auction. request fills the product views and the
 * record list, and for the awaiting-delivery state starts a per-second countdown to the send time.
 * The countdown's Disposable is the shared state: time replaces it, closeCountDownTimer clears it,
 * and onDestroy stops it. An event-bus refresh after delivery opens the sell order detail page and
 * closes this screen.
 */
package com.dralania.mokeng.module.auction

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond2
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.auction.adapter.AuctionRecord2Adapter
import com.dralania.mokeng.module.sell.OrderExpressDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.auction_activity_seller.*

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/auction/seller")
class AuctionSellerUIActivity : MySupportActivity<IPresenter>() {
    override fun initView(savedInstanceState: Bundle?) = R.layout.auction_activity_seller
    @Autowired(name = "KEY_ID")
    lateinit var auctionId: String
    private var countDownTimer: Disposable? = null
    private val mList by lazy { mutableListOf<AuctionRecord>() }
    private val mAdapter by lazy { AuctionRecord2Adapter(mList) }
    private var mAuctionBond: AuctionBond2? = null
    override fun initData(savedInstanceState: Bundle?) {
        // The lateinit check comes first, because reading an unset auctionId would throw; a
        // missing or empty id just closes the screen.
        if (!this::auctionId.isInitialized || auctionId.isEmpty()) {
            finish()
            return
        }
        header_title.text = getString(R.string.auction_detail)
        header_left.setOnClickListener { finish() }
        auction_seller_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(auction_seller_recycler)
        product_win_button.setOnClickListener {
            // The button does nothing until request has stored a bond that has an orderId.
            mAuctionBond?.orderId?.let {
                OrderExpressDialog.newInstance(it).show(supportFragmentManager, "Order_Express")
            }
        }
        request()
    }

    fun request() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .auctionMySeller(auctionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<AuctionBond2>(activity, errorHandler) {
                    @SuppressLint("SetTextI18n")
                    override fun onNext(auctionBond: AuctionBond2) {
                        super.onNext(auctionBond)
                        // only states 0 (awaiting payment) and 1 (awaiting delivery) are shown here
                        if (auctionBond.state != 0 && auctionBond.state != 1) {
                            showToast(this@AuctionSellerUIActivity, R.string.incorrect_status)
                            finish()
                            return
                        }
                        mAuctionBond = auctionBond
                        proto_order_name.text = auctionBond.pName
                        proto_order_price.text = "¥" + auctionBond.nowPrice
                        activity.let { GlideArms.with(it).load(auctionBond.coverPic).into(proto_order_pic) }
                        auction_wait_pay_hou.text = auctionBond.desText
                        if (auctionBond.state == 0) {
                            auction_wait_pay_title.text = getString(R.string.waiting_for_buyers_payment)
                            product_win_button.visibility = View.GONE
                        } else {
                            // sendTime is treated as epoch seconds, so the current millisecond
                            // time is divided by 1000 before subtracting; a past send time gives a
                            // negative count.
                            time(auctionBond.sendTime - System.currentTimeMillis() / 1000)
                            product_win_button.visibility = View.VISIBLE
                        }
                        // The adapter receives the send time only while awaiting payment, and -1
                        // otherwise.
                        mAdapter.sendTime = if (auctionBond.state == 0) auctionBond.sendTime else -1
                        mList.run {
                            clear()
                            addAll(auctionBond.recordList)
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                })

    }

    // counts down the remaining seconds once per second and shows them as hh : mm : ss
    private fun time(leftTime: Long) {
        // Any earlier ticker is disposed first, so a repeated request never leaves two countdowns
        // writing to the same title.
        closeCountDownTimer()
        countDownTimer = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // If the view lookup yields null, the ticker disposes itself instead of
                    // writing to a missing view.
                    if (product_win_button == null) {
                        closeCountDownTimer()
                        return@subscribe
                    }
                    // The tick value is the number of elapsed seconds, and the remaining time is
                    // clamped at zero and converted to milliseconds. For example, leftTime 5 at
                    // tick 2 gives 3000 ms and shows "00 : 00 : 03".
                    auction_wait_pay_title.text = formatTime(Math.max(leftTime - it, 0) * 1000)
                    // The ticker stops on the first tick past leftTime: tick 6 for leftTime 5, or
                    // tick 0 when leftTime is already negative.
                    if (it > leftTime) {
                        auction_wait_pay_title.text = "00 : 00 : 00"
                        closeCountDownTimer()
                    }
                }
    }

    /**
     * Takes milliseconds and pads each part to two digits. For example, 3723000 gives h 1, m 2 and
     * s 3, so it shows "01 : 02 : 03"; hours are not capped at 24.
     */
    private fun formatTime(l: Long): String {
        val sb = StringBuilder()
        val h = l / (60 * 60 * 1000)
        if (h < 10) sb.append("0")
        sb.append("$h : ")
        val m = l % (60 * 60 * 1000) / (60 * 1000)
        if (m < 10) sb.append("0")
        sb.append("$m : ")
        val s = l % (60 * 1000) / 1000
        if (s < 10) sb.append("0")
        sb.append(s)
        return sb.toString()
    }

    /**
     * This can be called repeatedly or with no timer running, and it leaves countDownTimer null so
     * the next call to time starts fresh.
     */
    private fun closeCountDownTimer() {
        countDownTimer?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        countDownTimer = null
    }

    /**
     * This runs when an event tagged TAG_Refresh_Order is posted. It navigates only if a bond with
     * an orderId has loaded, but it closes the screen either way.
     */
    @Subscriber(tag = "TAG_Refresh_Order")
    fun refresh(b: Boolean?) {
        showToast(this, R.string.delivery_success)
        mAuctionBond?.orderId?.let {
            ARouter.getInstance().build("/PAGE/order/detail/sell")
                    .withString("KEY_ID", it)
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is disposed here, because it is not bound to the lifecycle the way the
        // request is.
        closeCountDownTimer()
    }
}
