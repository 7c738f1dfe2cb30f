/*
 * Shows the payment-pending screen for a won auction. It reads an order id injected by the router,
 * fetches the pending-payment record for that id, fills the product, price and deadline views, and
 * starts a once-a-second countdown on the pay button. initData wires the header and the pay
 * button, then calls request. request's success handler stores the record in mWaiPay, which the
 * pay button reads to build an order and route to the order page. The countdown subscription lives
 * in countDownTimer and is disposed when it is replaced, when time runs out, or in onDestroy.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.AuctionWaitPay
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@Route(path = "/PAGE/auction/waitpay")
class AuctionWaitPayActivity : MySupportActivity<IPresenter>() {

    /**
     * Holds the one running countdown; time() disposes any earlier one before assigning, so at
     * most one interval ticks.
     */
    private var countDownTimer: Disposable? = null

    /**
     * Filled by ARouter injection under "KEY_ID"; being lateinit, initData checks isInitialized
     * before reading it.
     */
    @Autowired(name = "KEY_ID")
    lateinit var orderId:String

    /**
     * Null until the first successful request; the pay button treats null as "not loaded yet".
     */
    private var mWaiPay: AuctionWaitPay? = null

    override fun initData(savedInstanceState: Bundle?) {
        // A missing or empty id closes the screen at once instead of fetching with it.
        if (this::orderId.isInitialized && orderId.isNotEmpty()) {
            val headerTitle = findViewById<FontTextView>(R.id.header_title)
            headerTitle.text = getString(R.string.auction_detail)
            findViewById<LinearLayout>(R.id.header_left).setOnClickListener {
                finish()
            }
            findViewById<TextView>(R.id.product_win_button).setOnClickListener {
                // A tap before data arrives shows a toast and retries the request instead of
                // navigating.
                if (mWaiPay == null) {
                    showToast("没有获取的拍卖相关信息，请重试")
                    request()
                    return@setOnClickListener
                }
                mWaiPay?.let {
                    // The auction becomes a one-item Sku with id "-1" and stock 1, and the winning
                    // money is used as price, reserve price and supplement price.
                    val sku = Sku(id = "-1", skuProperties = getString(R.string.auction_goods), skuPicture = it.coverPic, availableStock = 1, price = it.money, reservePrice = it.money, supplementPrice = it.money, productName = it.pName)
                    // Passes a type 7 ProtoOrder carrying the auction id, express details and this
                    // order id, with navigation going through LoginNavigationCallbackImpl.
                    ARouter.getInstance().build("/PAGE/prssoduct/operate/order")
                            .withSerializable("KEY_OBJECT", ProtoOrder(pId = it.auctionId, type = 7, sku = sku,
                                    expressType = it.expressType, expressPrice = it.expressPrice, orderId = orderId))
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            request()

        } else {
            finish()
        }
    }

    /**
     * Each call issues a new fetch and, on success, overwrites mWaiPay and every view it fills.
     */
    fun request() {
        val productService = repositoryManager.obtainRetrofitService<ProductService>(ProductService::class.java)
        productService.auctionWaitPay(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle<AuctionWaitPay>(this))
                .subscribe(object : ProgressSubscriber<AuctionWaitPay>(activity, errorHandler) {
                    override fun onNext(t: AuctionWaitPay) {
                        super.onNext(t)
                        mWaiPay = t
                        // 提示
                        findViewById<TextView>(R.id.auction_wait_pay_hou).text = resources.getString(R.string.auction_pay_tips, t.hou)
                        // 商品名字
                        findViewById<TextView>(R.id.proto_order_name).text = t.pName
                        // 商品价格
                        findViewById<FontTextView>(R.id.proto_order_price).text = "¥${t.money}"
                        // 第一步
                        findViewById<TextView>(R.id.proto_order_step_one_tips).text = TimeUtils.date2String(TimeUtils.string2Date(t.getQuotaTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")
                        // 第二步
                        findViewById<FontTextView>(R.id.proto_order_step_two).text = "支付成交金额 ¥${t.money}"
                        findViewById<TextView>(R.id.proto_order_step_two_tips).text = "请在${TimeUtils.date2String(TimeUtils.string2Date(t.overTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")}前完成下单\n逾期名额将取消，并扣除保证金"

                        GlideArms.with(activity).load(t.coverPic).into(findViewById<ImageView>(R.id.proto_order_pic))

                        // 剩余秒数 = 截止时间戳 - 当前秒数
                        try {
                            // overTimeStamp is treated as seconds, so current millis are divided
                            // by 1000; a deadline 1000 s away gives leftTime 1000. An exception
                            // here leaves the button without a countdown.
                            time(t.overTimeStamp - System.currentTimeMillis() / 1000)
                        } catch (e: Exception) {
                        }

                    }
                })
    }

    /**
     * 处理倒计时
     */
    private fun time(leftTime: Long) {
        closeCountDownTimer()
        // Emits 0 at once, then 1, 2, and so on each second, so the tick value is the elapsed
        // seconds.
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A null button means the view is gone, so the timer stops itself.
                    if (findViewById<TextView>(R.id.product_win_button) == null) {
                        closeCountDownTimer()
                    } else {
                        // 支付
                        findViewById<TextView>(R.id.product_win_button).text = getString(R.string.pay_now) + " (" + formatTime(Math.max(leftTime - it, 0) * 1000) + ")"

                        // The screen closes only once the tick exceeds leftTime, so "00 : 00 : 00"
                        // shows for one tick first; a negative leftTime closes on the first tick.
                        if (it > leftTime) {
                            finish()
                            closeCountDownTimer()
                        }
                    }
                }
    }

    /**
     * Takes milliseconds and returns "HH : MM : SS" with each part padded to two digits; hours are
     * not wrapped at 24.
     */
    private fun formatTime(dd: Long): String {
        val sb = StringBuilder()
        var mss = 1000 * 60 * 60.toLong()
        val hour = dd / mss // 得到当前的小时数
        if (hour < 10) { // 如果小时是个位数，前缀补0
            sb.append("0")
        }
        sb.append(hour.toString() + " : ")
        mss = 1000 * 60.toLong()
        // The remainder within the hour is taken before dividing by a minute, so only minutes
        // inside the current hour count.
        val min = dd % (1000 * 60 * 60) / mss // 得到当前的分钟数
        if (min < 10) { // 如果分钟是个位数，前缀补0
            sb.append("0")
        }
        sb.append(min.toString() + " : ")
        val second = dd % mss / 1000 // 得到当前的秒数
        if (second < 10) { // 如果秒数是个位数，前缀补0
            sb.append("0")
        }
        sb.append(second)
        return sb.toString()
    }

    /**
     * 强制关闭倒计时
     */
    private fun closeCountDownTimer() {
        // Clearing the field after disposing makes repeated calls do nothing.
        countDownTimer?.let {
            if (!it.isDisposed) it.dispose()
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks after destruction so the subscriber no longer touches views or calls finish.
        closeCountDownTimer()
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.auction_activity_wait_pay
}
