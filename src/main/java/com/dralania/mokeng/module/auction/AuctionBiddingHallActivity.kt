/*
 * Runs the bidding hall screen for one auction: it shows the item, its current price and a status
 * line, a paged list of bid records, and controls for choosing and placing a bid. The auction id
 * comes in through routing, and request() then loads the first record page and the auction details
 * together. Each details response replaces mDetail and goes through updateView, which resets the
 * proposed bid to nowPrice plus incrPrice and restarts the countdown. Holding the add or subtract
 * control repeats a price step on a background scheduler. Every amount passes through updatePrice,
 * which rejects values below that minimum.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.AuctionInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.auction.adapter.AuctionRecordAdapter
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * @Desc:拍卖大厅
 */
@Route(path = "/PAGE/auction/biddinghall")
class AuctionBiddingHallActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener, View.OnTouchListener {

    /**
     * Backing list shared with mAdapter; cleared only when the first page arrives, and appended to
     * on later pages.
     */
    internal val mList by lazy { mutableListOf<AuctionRecord>() }
    /**
     * Built on the same mList instance, so rows appended to the list appear once notifyInserted
     * reports the new count.
     */
    internal val mAdapter by lazy { AuctionRecordAdapter(mList) }
    /**
     * Query parameters for the record request; targetId is set once in initData before the first
     * load, while pageNumber and pageSize are overwritten on every load.
     */
    internal val map by lazy { mutableMapOf<String, Any>() }
    /**
     * Pager whose load() is driven by loadPage(true) for a fresh first page and loadPage(false)
     * for the next one; isFirstPage, pageSize and finishLoad come from Page1.
     */
    internal val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, limit: Int) {
                map["pageNumber"] = pageNumber
                map["pageSize"] = limit
                repositoryManager.obtainRetrofitService(ProductService::class.java).auctionRecord(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        it.result
                    }
                    .compose(
                        RxLifecycleUtils.bindToLifecycle(
                            this@AuctionBiddingHallActivity
                        )
                    )
                    .subscribe(object :
                        ErrorHandleSubscriber<List<AuctionRecord>?>(errorHandler) {
                        // A page shorter than pageSize is passed to hideLoading as true; for
                        // example, 7 records with a page size of 10 passes true, and exactly 10
                        // passes false.
                        override fun onNext(records: List<AuctionRecord>) {
                            if (isFirstPage)
                                mList.clear()
                            records.apply {
                                mList.addAll(this)
                                mAdapter.notifyInserted(size)
                                // pageSize is the page object's own page size
                                (findViewById<SmartRefreshLayout>(R.id.swipeRefresh))?.hideLoading(
                                    size < pageSize
                                )
                            }
                            // Reports whether any rows arrived, so an empty page tells the pager
                            // nothing was added.
                            page.finishLoad(records.isNotEmpty())
                        }

                        // Finishes both the pager and the refresh layout before the default error
                        // handling runs, so the list does not stay in a loading state after a
                        // failure.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            (findViewById<SmartRefreshLayout>(R.id.swipeRefresh))?.hideLoading(false)
                            super.onError(t)
                        }

                        // Calls finishLoad again with no argument after onNext has already called
                        // it with a flag.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }
    /**
     * Injected by the router under KEY_ID; initData closes the screen if it is missing or empty.
     */
    @Autowired(name = "KEY_ID")
    lateinit var auctionId: String
    /**
     * Latest auction details, null until the first auctionBasic response; every price check and
     * the bid button do nothing while it is null.
     */
    internal var mDetail: AuctionInfo? = null
    /**
     * Executor for the repeating add and subtract steps; a new one is created on each press and
     * shut down on release.
     */
    private var scheduledExecutor: ScheduledExecutorService? = null
    override fun initView(savedInstanceState: Bundle?) = R.layout.auction_activity_bidding_hall

    /**
     * Fills in targetId before request() because the pager's load reads it from map; the listeners
     * are attached after that first request is started.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (!::auctionId.isInitialized || auctionId.isEmpty()) {
            finish()
            return
        }
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.bidding_hall)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener {
            finish()
        }
        map["targetId"] = auctionId
        findViewById<RecyclerView>(R.id.auction_bidding_record_recycler).layoutManager =
            LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(findViewById(R.id.auction_bidding_record_recycler))
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        request()
        findViewById<LinearLayout>(R.id.auction_bidding_add).setOnTouchListener(this)
        findViewById<LinearLayout>(R.id.auction_bidding_subtract).setOnTouchListener(this)
        // Opens an editable numeric dialog for a custom amount; the entered value is not read
        // here.
        findViewById<FontTextView>(R.id.auction_bidding_money).setOnClickListener {
            CommonAlertDialog.builder(activity!!).setTitle(getString(R.string.custom_bid)).setMsg(getString(R.string.fill_in_bid_amount))
                .setTitleType(1).setEditModel(true).setEditInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL).setPositiveButton(null).build().show()
        }
    }

    /**
     * Handles only the bid button. State 0 means the auction has not started, 1 means it is
     * running and 2 means it is over. Any other state shows an error toast.
     */
    fun onClick(view: View) {
        if (view.id == R.id.auction_bidding_hand_money)
            mDetail?.apply {
                when (state) {
                    0 -> showToast(R.string.auction_not_start_tips)
                    1 -> {
                        // Minimum acceptable bid; with nowPrice 100 and incrPrice 10, a displayed
                        // amount of 105 is refused and 110 is allowed.
                        val decimal =
                            BigDecimal(nowPrice.toString()).add(BigDecimal(incrPrice.toString()))
                        if (decimal > BigDecimal(findViewById<FontTextView>(R.id.auction_bidding_money).text.toString())) {
                            MessageDialog.Builder(activity)
                                .setTitle(R.string.bid_failed)
                                .setMessage(R.string.lower_than_increase_price)
                                .setCancel(null)
                                .show()
                            return
                        }
                        MessageDialog.Builder(activity)
                            .setTitle(R.string.auction_bid)
                            .setMessage(
                                getString(
                                    R.string.bid_amount_confirm,
                                    findViewById<FontTextView>(R.id.auction_bidding_money).text.toString()
                                )
                            )
                            .setListener(object : MessageDialog.OnListener {
                                // On confirm, submits the displayed amount. If that succeeds, it
                                // reloads the first record page and fetches fresh details, so the
                                // new price and minimum bid are shown.
                                override fun onConfirm(dialog: BaseDialog?) {
                                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                                        .auctionGivePrice(
                                            auctionId, findViewById<FontTextView>(R.id.auction_bidding_money).text.toString()
                                        )
                                        .flatMap {
                                            showToast(R.string.bid_success)
                                            page.loadPage(true)
                                            repositoryManager.obtainRetrofitService(ProductService::class.java)
                                                .auctionBasic(auctionId)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                        }
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map {
                                            it.result
                                        }
                                        .compose(
                                            RxLifecycleUtils.bindToLifecycle(
                                                this@AuctionBiddingHallActivity
                                            )
                                        )
                                        .subscribe(object : ProgressSubscriber<AuctionInfo>(activity, errorHandler) {
                                            // super.onNext runs first so the progress subscriber's
                                            // own handling happens before the view is rebuilt.
                                            override fun onNext(detail: AuctionInfo) {
                                                super.onNext(detail)
                                                mDetail = detail
                                                updateView()
                                            }

                                            override fun onError(e: Throwable) {
                                                // A ServiceException with code 402 gets a specific
                                                // dialog whose confirm reloads everything through
                                                // request(). The subscriber is then ended with
                                                // onComplete instead of passing the error to the
                                                // default handler.
                                                if (e is ServiceException && e.code == "402") {
                                                    MessageDialog.Builder(this@AuctionBiddingHallActivity.activity)
                                                        .setTitle(R.string.bid_failed)
                                                        .setMessage(R.string.lower_than_latest_price)
                                                        .setCancel(null)
                                                        .setListener(object : MessageDialog.OnListener {
                                                            override fun onConfirm(dialog: BaseDialog?) {
                                                                request()
                                                            }
                                                        })
                                                        .show()
                                                    super.onComplete()
                                                    return
                                                }
                                                super.onError(e)
                                            }
                                        })
                                }
                            })
                            .show()
                    }
                    2 -> showToast(R.string.auction_over_tips)
                    else -> showToast(R.string.incorrect_status)
                }
            }
    }

    /**
     * Reloads both the first record page and the details; also used for pull to refresh, when the
     * countdown expires and after the 402 dialog.
     */
    internal fun request() {
        page.loadPage(true)
        repositoryManager.obtainRetrofitService(ProductService::class.java).auctionBasic(auctionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<AuctionInfo>(activity, errorHandler) {
                override fun onNext(detail: AuctionInfo) {
                    super.onNext(detail)
                    mDetail = detail
                    updateView()
                }
            })
    }

    /**
     * Stops any running countdown before the state switch, so at most one timer runs after each
     * refresh.
     */
    internal fun updateView() {
        mDetail?.apply {
            findViewById<TextView>(R.id.proto_order_name).text = name
            findViewById<FontTextView>(R.id.auction_bidding_price_now).text =
                removeZero(nowPrice.toString())
            closeCountDownTimer()
            when (state) {
                0 -> findViewById<TextView>(R.id.auction_bidding_time).text =
                    getString(R.string.auction_not_start)
                1 -> {
                    // Seconds left until the end timestamp; endTimeStamp is compared in seconds
                    // because the current time is divided by 1000.
                    val leftTime = endTimeStamp - System.currentTimeMillis() / 1000
                    // The live countdown is shown only within the delay window plus 2 seconds. For
                    // example, timeDelay 5 allows up to 302 seconds; a larger value shows the
                    // formatted end time instead.
                    if (leftTime > 0 && leftTime <= timeDelay * 60 + 2) {
                        try {
                            time(leftTime)
                        } catch (e: Exception) {
                        }
                    } else
                        findViewById<TextView>(R.id.auction_bidding_time).text =
                            "正在进行 ${TimeUtils.date2String(
                                TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm:ss"),
                                "MM月dd日 HH:mm"
                            )}结束"
                }
                2 -> findViewById<TextView>(R.id.auction_bidding_time).text =
                    getString(R.string.auction_over)
            }
            // Resets the proposed bid to the minimum on every refresh. Because it equals the
            // minimum, updatePrice accepts it and disables subtract.
            updatePrice(
                BigDecimal(nowPrice.toString()).add(BigDecimal(incrPrice.toString())).toString(), false
            )
            GlideArms.with(activity).load(coverPic)
                .into(findViewById<ImageView>(R.id.proto_order_pic))
        }
    }

    /**
     * Stops both the repeat executor and the countdown so neither keeps firing after the screen is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAddOrSubtract()
        closeCountDownTimer()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        request()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    /**
     * Ticks once a second starting at 0 and shows leftTime minus the tick, floored at 0, plus
     * delayNum. With leftTime 3, ticks 0 to 3 show 3, 2, 1 and 0 seconds, and tick 4 triggers a
     * reload.
     */
    private fun time(leftTime: Long) {
        closeCountDownTimer()
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // If the view or the details are gone, the timer stops itself instead of updating.
                if (findViewById<TextView>(R.id.auction_bidding_time) != null && mDetail != null) {
                    findViewById<TextView>(R.id.auction_bidding_time).text =
                        "正在进行 ${formatTime(Math.max(leftTime - it, 0) * 1000)}(${mDetail!!.delayNum}次延时)"
                    // Reload once the time has passed so the server's new state, such as a delay
                    // or the end of the auction, replaces the countdown.
                    if (it > leftTime) {
                        request()
                        closeCountDownTimer()
                    }
                } else
                    closeCountDownTimer()
            }
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, each zero-padded to two digits;
     * 125000 ms gives minutes 2 and seconds 5, shown as 02 and 05 with their unit suffixes.
     */
    private fun formatTime(time: Long): String {
        val stringBuilder = StringBuilder()

        val min = time / (1000 * 60)
        if (min < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append("${min}分")

        val sec = time % (1000 * 60) / 1000
        if (sec < 10) {
            stringBuilder.append("0")
        }
        stringBuilder.append("${sec}秒")

        return stringBuilder.toString()
    }

    /**
     * Current countdown subscription; null when no timer is running, so closeCountDownTimer can be
     * called repeatedly.
     */
    private var countDownTimer: Disposable? = null
    private fun closeCountDownTimer() {
        countDownTimer?.apply {
            if (!isDisposed)
                dispose()
            countDownTimer = null
        }
    }

    /**
     * Fires at once and then every 300 ms after each run finishes. Each tick moves its work to the
     * main thread and reads the displayed amount again, so steps build on each other while the
     * control is held.
     */
    private fun updateAddOrSubtract(viewId: Int) {
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor()
        scheduledExecutor?.scheduleWithFixedDelay(
            {
                when (viewId) {
                    // Add has no upper limit; each step adds incrPrice to the shown amount.
                    R.id.auction_bidding_add -> Completable.fromAction {
                        mDetail?.apply {
                            updatePrice(
                                BigDecimal(findViewById<FontTextView>(R.id.auction_bidding_money).text.toString())
                                    .add(BigDecimal(incrPrice.toString())).toString(), false
                            )
                        }
                    }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                    R.id.auction_bidding_subtract -> Completable.fromAction {
                        // Subtract stops once updatePrice has disabled the icon at the minimum.
                        if (!findViewById<ImageView>(R.id.auction_bidding_subtract_icon).isEnabled)
                            return@fromAction
                        mDetail?.apply {
                            // Clamped to the minimum: with nowPrice 100 and incrPrice 10, 130
                            // becomes 120 and 110 stays 110, after which the icon is disabled.
                            updatePrice(
                                BigDecimal(findViewById<FontTextView>(R.id.auction_bidding_money).text.toString())
                                    .subtract(BigDecimal(incrPrice.toString()))
                                    .max(BigDecimal(nowPrice.toString()).add(BigDecimal(incrPrice.toString()))).toString(), false
                            )
                        }
                    }
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                }
            }, 0, 300, TimeUnit.MILLISECONDS
        )
    }

    /**
     * Interrupts any pending step and drops the executor so the next press starts a fresh one.
     */
    private fun stopAddOrSubtract() {
        scheduledExecutor?.apply {
            shutdownNow()
            scheduledExecutor = null
        }
    }

    /**
     * A new press first stops any earlier repeat, so only one executor runs. Returning true
     * consumes every event on these controls.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            stopAddOrSubtract()
            updateAddOrSubtract(v.id)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            stopAddOrSubtract()
        }
        return true
    }

    /**
     * Receives a string posted on the event bus under tag edit_result and applies it as the amount
     * with handMoney true, which then clicks the bid button.
     */
    @Subscriber(tag = "edit_result")
    fun updatePrice(event: String) {
        updatePrice(event, true)
    }

    /**
     * Validates an amount against nowPrice plus incrPrice. If it is lower, a dialog is shown and
     * the display is left unchanged. When mDetail is null the check is skipped.
     */
    internal fun updatePrice(event: String, handMoney: Boolean = false) {
        if (mDetail?.run {
                if (BigDecimal(nowPrice.toString()).add(BigDecimal(incrPrice.toString())) >
                    BigDecimal(event)
                ) {
                    return@run true
                } else
                    return@run false
            } == true) {
            MessageDialog.Builder(activity)
                .setTitle(R.string.bid_failed)
                .setMessage(R.string.lower_than_increase_price)
                .setCancel(null)
                .show()
            return
        }
        // removeZero is applied before display, and the tip text reads the displayed value
        // afterwards, so both show the same amount.
        findViewById<FontTextView>(R.id.auction_bidding_money).text = removeZero(event)
        findViewById<TextView>(R.id.auction_bidding_tips).text =
            "您将出价${findViewById<FontTextView>(R.id.auction_bidding_money).text}元"
        findViewById<ImageView>(R.id.auction_bidding_subtract_icon).alpha = 1F
        findViewById<ImageView>(R.id.auction_bidding_subtract_icon).isEnabled = true
        // Subtract is dimmed to 0.3 and disabled when the amount is at or below the minimum. With
        // a minimum of 110, the amount 110 disables it and 120 enables it.
        mDetail?.apply {
            val decimal =
                BigDecimal(nowPrice.toString()).add(BigDecimal(incrPrice.toString()))
            findViewById<ImageView>(R.id.auction_bidding_subtract_icon).alpha =
                if (decimal >= BigDecimal(event)) 0.3F else 1F
            findViewById<ImageView>(R.id.auction_bidding_subtract_icon).isEnabled =
                decimal < BigDecimal(event)
        }
        // Clicks the bid button view right after the amount is set, so whatever click handling
        // that view has runs with the new value.
        if (handMoney)
            findViewById<TextView>(R.id.auction_bidding_hand_money).performClick()
    }
}
