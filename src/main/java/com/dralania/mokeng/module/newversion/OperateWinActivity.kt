/*
 * Shows a won-quota screen built from the TextMessageExtra passed in, with texts and the order it
 * opens chosen by extra.type: 1 gives the following-product variant, and any other value gives the
 * reserved-quota variant. initData fills the views and loads the cover image. It then starts a
 * once-per-second countdown toward payOverTime that rewrites the pay button text and finishes the
 * screen after expiry. The close button, the back key and the pay button each call read() first.
 * The countdown Disposable is the only shared state: time() replaces it, and closeCountDownTimer()
 * and onDestroy() release it.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.TextMessageExtra
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.max

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Product_Operate_Win)
class OperateWinActivity : MySupportActivity<IPresenter>() {

    /**
     * Holds the running countdown subscription, or null when none is active.
     */
    private var countDownTimer: Disposable? = null

    /**
     * Read from the route extra named KEY_OBJECT; initData closes the screen when it was never
     * set.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var extra: TextMessageExtra

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_operate_win
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no extra there is nothing to show, so the screen closes before any listener or
        // timer is set up.
        if (!::extra.isInitialized) {
            this.finish()
            return
        }
        findViewById<ImageView>(R.id.product_win_close).setOnClickListener {
            read()
            finish()
        }
        findViewById<TextView>(R.id.product_win_type).text =
                if (extra.type == 1) getString(R.string.get_quota_of_following_product) else getString(R.string.get_reserved_quota)
        findViewById<TextView>(R.id.product_win_text).text =
                resources.getString(if (extra.type == 1) R.string.auction_tip else R.string.prize_tip, extra.name)

        // The cover is sized to 240dp, center-cropped, then given 16dp rounded corners.
        GlideArms.with(activity)
                .load(extra.coverPic)
                .apply(
                        RequestOptions()
                                .override(240.dp2px())
                                .transform(CenterCrop(), RoundedCorners(16.dp2px()))
                )
                .into(findViewById<ImageView>(R.id.product_win_pic))
        findViewById<TextView>(R.id.product_win_button).setOnClickListener {
            read()
            // Type 1 builds an order of type 7 whose sku has id "-1" and extra.price in three
            // price slots. Other types build an order of type 0, state 1, fromVip true, using the
            // extra's sku id, price, reservePrice and supplementPrice. The !! on price (and on
            // reservePrice in the second branch) throws NullPointerException when the value is
            // null.
            ARouter.getInstance().build("/PAGE/prssoduct/operate/order")
                    .withSerializable("KEY_OBJECT", if (extra.type == 1) {
                        (ProtoOrder(
                                pId = extra.id,
                                type = 7,
                                sku = Sku("-1",
                                        getString(R.string.auction_goods),
                                        extra.coverPic,
                                        0,
                                        0, 1,
                                        0, extra.price!!,
                                        extra.price!!, extra.price,
                                        0,
                                        false,
                                        extra.name
                                ),
                                expressType = extra.expressType,
                                expressPrice = extra.expressPrice?.toDouble() ?: 0.0,
                                orderId = extra.orderId
                        ))
                    } else {
                        ProtoOrder(
                                pId = extra.id,
                                type = 0,
                                state = 1,
                                fromVip = true,
                                sku = Sku(
                                        extra.skuId,
                                        extra.shopSku,
                                        extra.coverPic,
                                        0,
                                        0, 1,
                                        0, extra.price!!, extra.reservePrice!!,
                                        extra.supplementPrice,
                                        0,
                                        false, extra.name,
                                        reserveCard = extra.reserveCard
                                )
                        )
                    })
                    .navigation(
                            activity,
                            LoginNavigationCallbackImpl()
                    )
            // The popup closes once navigation to the order page has been started.
            finish()
        }
        // Whole seconds left are computed from payOverTime minus now in milliseconds, e.g. 90,000
        // ms ahead gives 90. Any exception is swallowed, so the screen stays up without a
        // countdown.
        try {
            time((extra.payOverTime - System.currentTimeMillis()) / 1000)
        } catch (e: Exception) {
        }

    }

    /**
     * Sends a read report for extra.reserveId off the main thread. The result is mapped to true,
     * and both onNext and onError are empty, so success and failure are both silent.
     */
    private fun read() {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .reserveRead(extra.reserveId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    true
                }
                .subscribe(object : ErrorHandleSubscriber<Boolean>(errorHandler) {
                    override fun onNext(bool: Boolean) {
                    }

                    override fun onError(t: Throwable) {
                    }
                })


    }

    /**
     * Interval ticks start at 0 with no delay, and the button shows max(leftTime - tick, 0)
     * seconds. With leftTime 3, ticks 0 to 3 show 00 : 00 : 03 down to 00 : 00 : 00, and tick 4
     * finishes the screen. A negative leftTime finishes it on the first tick.
     */
    private fun time(leftTime: Long) {
        // Cancels any earlier countdown so only one subscription updates the button.
        closeCountDownTimer()
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Stops ticking once the button view can no longer be found.
                    if (findViewById<TextView>(R.id.product_win_button) == null) {
                        closeCountDownTimer()
                        return@subscribe
                    }
                    findViewById<TextView>(R.id.product_win_button).text = "${getString(R.string.pay_now)} (${formatTime(max(leftTime - it, 0) * 1000)})"
                    if (it > leftTime) {
                        finish()
                        closeCountDownTimer()
                    }
                }
    }

    /**
     * Turns milliseconds into "HH : MM : SS", padding each part below 10 with a zero; hours do not
     * wrap at 24. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, so "01 : 02 :
     * 05".
     */
    private fun formatTime(l: Long): String {
        var time = l
        val stringBuilder = StringBuilder()
        if (time / (1000 * 60 * 60) < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append("${time / (1000 * 60 * 60)} : ")
        time %= (1000 * 60 * 60)
        if (time / (1000 * 60) < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append("${time / (1000 * 60)} : ")
        time %= (1000 * 60)
        if (time / 1000 < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(time / 1000)
        return stringBuilder.toString()
    }

    /**
     * Disposing and then clearing the field makes repeated calls harmless.
     */
    private fun closeCountDownTimer() {
        countDownTimer?.let {
            if (!it.isDisposed) it.dispose()
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so no tick touches the views after the activity is destroyed.
        closeCountDownTimer()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Back reports the read before the default handling; other keys go straight to the
            // default.
            KeyEvent.KEYCODE_BACK -> {
                read()
                super.onKeyDown(keyCode, event)
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }
}
