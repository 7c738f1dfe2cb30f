/*
 * Drives the order detail screen. It loads express company names from the express.json asset,
 * fetches an order and swaps the carrier key in its tracking data for the readable name. It
 * fetches the order again after an update or a confirmation, and each result goes through a
 * progress subscriber to updateOrderDetail. A separate one-second countdown sends formatted
 * remaining time to the view and is disposed when restarted or on destroy.
 */
package com.dralania.mokeng.module.buy.di

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.ExpressCompany
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.json.JSONArray

@ActivityScope
class OrderDetailPresenter @Inject constructor(model: OrderDetailContract.Model, rootView: OrderDetailContract.View) : BasePresenter<OrderDetailContract.Model, OrderDetailContract.View>(model, rootView) {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var gson: Gson

    /**
     * Filled from the asset and read when mapping carrier keys. It stays empty if the asset cannot
     * be read.
     */
    private var expressCompanyList: MutableList<ExpressCompany> = mutableListOf()


    /**
     * Runs when the bound lifecycle reaches ON_CREATE, so the list is loaded before the first
     * fetch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getCompanyList()
    }

    private fun getCompanyList() {
        try {
            val json = CommonUtils.getJson(mAppManager.topActivity, "express.json")
            val jsonArray = JSONArray(json)
            val length = jsonArray.length()
            for (index in 0 until length) {
                val company = gson.fromJson<ExpressCompany>(jsonArray.optJSONObject(index).toString(), ExpressCompany::class.java)
                expressCompanyList.add(company)
            }
        } catch (e: Exception) {
            // Errors are only printed. Companies parsed before the failure stay in the list.
            e.printStackTrace()
        }
    }

    fun getOrderDetail(id: String) {
        // Retries the load only when the list is empty, so a partly filled list is not loaded
        // twice.
        if (expressCompanyList.size == 0) {
            getCompanyList()
        }

        // Waits 100 ms before requesting. The model's schedulers then put the result on the main
        // thread.
        Observable.timer(100L, TimeUnit.MILLISECONDS).flatMap {
            mModel.orderDetail(id)
                    .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .map {
                        // Replace the express company key with its display name
                        it.run {
                            if (this.expressResult == null) {
                                return@run this
                            }
                            var expressResult = this.expressResult
                            for (company in expressCompanyList) {
                                // The first matching key wins. With no match, the original key is
                                // kept.
                                if (company.key == expressResult!!.com) {
                                    expressResult!!.com = company.name
                                    break
                                }
                            }
                            this.expressResult = expressResult
                            this
                        }
                    }
        }
                .subscribe(object : ProgressSubscriber<OrderDetail>(mAppManager.currentActivity, mErrorHandler) {

                    override fun onNext(t: OrderDetail) {
                        super.onNext(t)

                        mRootView.updateOrderDetail(t)

                    }

                    override fun onError(t: Throwable) {
                        if (t is ServiceException) {
                            // A 401 reply shows the server message and closes the screen instead
                            // of taking the default error path.
                            if (t.code == "401") {
                                super.onComplete()
                                mRootView.showMessage(t.msg)
                                mRootView.killMyself()
                                return
                            }
                        }
                        super.onError(t)
                    }
                })
    }

    fun orderUpdate(id: String, map: Map<String, Any>) {
        // Runs the update first and, once it emits, fetches the order again so the view shows the
        // stored state.
        mModel.orderUpdate(map)
                .flatMap {
                    mModel.orderDetail(id)
                }.compose(RxLifecycleUtils.bindToLifecycle(mRootView)).subscribe(object : ProgressSubscriber<OrderDetail>(mAppManager.currentActivity, mErrorHandler) {
                    override fun onNext(orderDetail: OrderDetail) {
                        super.onNext(orderDetail)
                        mRootView.updateOrderDetail(orderDetail)
                    }
                })
    }

    fun orderConfirm(id: String) {
        // Confirms, then reloads the order and also calls showProperty on the view.
        mModel.orderConfirm(id)
                .flatMap {
                    mModel.orderDetail(id)
                }.compose(RxLifecycleUtils.bindToLifecycle(mRootView)).subscribe(object : ProgressSubscriber<OrderDetail>(mAppManager.currentActivity, mErrorHandler) {
                    override fun onNext(orderDetail: OrderDetail) {
                        super.onNext(orderDetail)
                        mRootView.updateOrderDetail(orderDetail)
                        mRootView.showProperty()
                    }
                })

    }

    /**
     * Holds the running countdown so it can be replaced or disposed. It is null when no countdown
     * runs.
     */
    private var countDownTimer: Disposable? = null

    fun time(leftTime: Long) {
        // Stops any earlier countdown so only one ticks at a time.
        closeCountDownTimer()
        // Ticks start at 0 at once and then come every second. Tick n shows leftTime minus n
        // seconds, floored at 0.
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The countdown stops itself once the presenter no longer holds a view.
                    if (mRootView == null) {
                        closeCountDownTimer()
                        return@subscribe
                    }
                    mRootView.updateTime(formatTime(((Math.max(leftTime - it, 0)) * 1000)))
                    // With leftTime 3 the view shows 3, 2, 1, 0, 0, and the timer stops on tick 4.
                    if (it > leftTime) {
                        closeCountDownTimer()
                    }
                }
    }

    /**
     * Formats milliseconds as an optional day count plus zero-padded hours, minutes and seconds.
     * For example, 90061000 gives "1天 01 : 01 : 01" and 5000 gives "00 : 00 : 05".
     */
    private fun formatTime(l: Long): String {
        val stringBuilder = StringBuilder()
        if (l >= 86400000) {
            stringBuilder.append("${l / 86400000}天").append(" ")
        }
        val timer1 = l % 86400000
        val timer2 = timer1 / 3600000
        if (timer2 < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(timer2.toString()).append(" : ")

        val timer3 = timer1 % 3600000
        val timer4 = timer3 / 60000
        if (timer4 < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append(timer4.toString()).append(" : ")

        val timer5 = timer3 % 60000 / 1000
        if (timer5 < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append("$timer5")
        return stringBuilder.toString()
    }

    /**
     * Can be called any number of times. It disposes the timer if it is still live and clears the
     * reference.
     */
    fun closeCountDownTimer() {
        if (countDownTimer != null) {
            if (!countDownTimer!!.isDisposed) countDownTimer!!.dispose()
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        // The countdown interval is not bound to the view lifecycle, so it must be disposed here
        // as well.
        super.onDestroy()
        closeCountDownTimer()
    }

}
