/*
 * Shows one auction subject: it loads the subject's detail from ProductService, fills the header
 * and a state banner, and lists the subject's auction items in a two-column staggered grid.
 * initData checks subjectId, wires the grid, pull-to-refresh and reminder button, then calls
 * getSubjectDetail, which each refresh calls again. For state 1 a one-second countdown writes the
 * remaining days, hours and minutes until zero. countDownTimer is the one shared handle for it; it
 * is closed before a new countdown starts and in onDestroy, along with the adapter's own timers.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.timeFormat
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.AuctionSubject
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.zbc.mwkdialog.MessageDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.auction_activity_subject.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * 文件描述：拍卖专场
 *
 */
@Route(path = "/PAGE/auction/subject")
class AuctionSubjectActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    /**
     * The adapter holds this same list, so getSubjectDetail refills it in place and onItemClick
     * reads it by adapter position.
     */
    private val mList: MutableList<CommentProduct> by lazy { ArrayList<CommentProduct>() }
    private val mAdapter: CommentProductAdapter by lazy { CommentProductAdapter(mList) }

    /**
     * Holds the single running countdown subscription, or null when none runs.
     */
    private var countDownTimer: Disposable? = null
    /**
     * Annotated for ARouter injection under the name KEY_ID; being lateinit, it stays unset if
     * nothing injects it.
     */
    @Autowired(name = "KEY_ID")
    lateinit var subjectId: String

    override fun initView(savedInstanceState: Bundle?) = R.layout.auction_activity_subject

    override fun initData(savedInstanceState: Bundle?) {
        // Without an id no request can be built, and reading the unset lateinit property later
        // would throw, so the screen closes at once.
        if (!::subjectId.isInitialized) {
            finish()
            return
        }

        header_left.setOnClickListener { finish() }

        val gridlayoutManager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE keeps the staggered manager from moving items between the two spans
        // after a scroll.
        gridlayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView.layoutManager = gridlayoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration3(14.dp2px(), 10.dp2px()))
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null
        recyclerView.setItemViewCacheSize(40)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // One slot per span, matching the two spans set above.
                val findFirstCompletelyVisibleItemPositions = IntArray(2)
                gridlayoutManager.findFirstCompletelyVisibleItemPositions(findFirstCompletelyVisibleItemPositions)
                // Only when scrolling has stopped and either span's first fully visible item is
                // position 1 (for example [0, 1]) are the item offsets recomputed, so spacing at
                // the top of the grid is redrawn.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (findFirstCompletelyVisibleItemPositions[0] == 1 || findFirstCompletelyVisibleItemPositions[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }
        })
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = this

        swipeRefresh.setOnRefreshListener { getSubjectDetail() }
        swipeRefresh.setEnableLoadMore(false)

        // The request always sends subjectId with 1; a result of 1 means a reminder is now set and
        // shows a dialog, and any other value is treated as cancelled and shows a toast.
        auction_subject_state_text2.setOnClickListener {
            repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .auctionRemind(subjectId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                        override fun onNext(t: Int) {
                            super.onNext(t)
                            if (t == 1) {
                                MessageDialog.Builder(activity)
                                        .setTitle(R.string.remind_setting_success)
                                        .setMessage(R.string.auction_remind_tips)
                                        .setConfirm(R.string.i_see)
                                        .setCancel(null)
                                        .show()
                            } else {
                                showToast(R.string.cancel_remind_setting_success)
                            }
                            // The button text follows the same result value as the branch above.
                            auction_subject_state_text2.text = getString(if (t == 1) R.string.already_set_reminder else R.string.set_reminder)
                        }
                    })
        }

        getSubjectDetail()
    }

    /**
     * Called when a view has been clicked.
     *
     * @param adapter  The BaseQuickAdapter for which the click happened.
     * @param view     The view that was clicked within the BaseFQuickAdapter.
     * @param position The position of the view in the adapter.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position comes from the adapter, which is backed by mList, so both index the same items.
        AdapterDataFactory.doAction(activity, mList[position])
    }

    /**
     * The adapter's item timers and the banner countdown stop before super.onDestroy, so no tick
     * writes to views of a destroyed screen.
     */
    override fun onDestroy() {
        mAdapter.cancelAllTimers()
        mAdapter.removeTimer()
        closeCountDownTimer()
        super.onDestroy()
    }

    private fun getSubjectDetail() {
        val service = repositoryManager.obtainRetrofitService(ProductService::class.java)
        service.auctionSubjectDetail(subjectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<AuctionSubject>(errorHandler) {
                    override fun onNext(auctionSubject: AuctionSubject) {
                        header_title.text = auctionSubject.name

                        auction_subject_desc.text = auctionSubject.des
                        // State 0 gets a green banner and a visible reminder button; every other
                        // state gets black and hides the button while keeping its space
                        // (INVISIBLE, not GONE).
                        auction_subject_state_layout.setBackgroundColor(resources.getColor(if (auctionSubject.state == 0) R.color.custom_green else R.color.black))
                        auction_subject_state_text2.visibility = if (auctionSubject.state == 0) View.VISIBLE else View.INVISIBLE
                        auction_subject_state_text2.text = getString(if (auctionSubject.isRemind == 1) R.string.already_set_reminder else R.string.set_reminder)
                        when (auctionSubject.state) {
                            0 -> {
                                // startTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and
                                // shown as month, day, weekday and hour:minute.
                                auction_subject_state_text1.text = getString(R.string.acution_time_start, TimeUtils.date2String(TimeUtils.string2Date(auctionSubject.startTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 EEEE HH:mm"))
                            }
                            1 -> {
                                // endTimeStamp is compared with seconds, so the remainder is in
                                // seconds; an end 3600 seconds ahead starts the countdown at 3600.
                                startTime(auction_subject_state_text1, auctionSubject.endTimeStamp - System.currentTimeMillis() / 1000)
                            }
                            else -> {
                                auction_subject_state_text1.text = getString(R.string.over)
                            }
                        }

                        // Clearing before adding makes a refresh replace the items instead of
                        // appending a second copy.
                        mList.clear()
                        mList.addAll(AdapterDataFactory.fromAuction(auctionSubject.auctionList))
                        val date = Date()
                        // One Date is passed so every item's timer measures from the same moment.
                        mAdapter.reSetTimer(date)
                        mAdapter.notifyInserted(auctionSubject.auctionList.size)
                        swipeRefresh?.hideLoading(true)
                    }

                    override fun onError(e: Throwable) {
                        swipeRefresh?.hideLoading(false)
                        // A ServiceException with code "401" shows its message and closes the
                        // screen. Any other error goes to the error handler.
                        if (e is ServiceException && e.code == "401") {
                            showToast(e.msg)
                            // Calling the parent's onComplete rather than onError keeps the 401
                            // out of the error handler; the overridden onComplete is bypassed, so
                            // loading is hidden only by the call above.
                            super.onComplete()
                            finish()
                        } else {
                            super.onError(e)
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        swipeRefresh?.hideLoading(false)
                    }
                })
    }

    /**
     * leftSecond can be zero or negative when the end time has passed; the clamp below then shows
     * zero on the first tick.
     */
    private fun startTime(textView: TextView, leftSecond: Long) {
        closeCountDownTimer()
        // An initial delay of 0 makes the first text appear at once; each emitted l counts the
        // seconds elapsed since the start.
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(l: Long) {
                        // Remaining seconds, never below 0.
                        val offect = Math.max(leftSecond - l, 0)
                        // At zero the fixed zero text is written and the timer disposes itself, so
                        // no further ticks arrive.
                        if (offect == 0L) {//时间停止
                            textView.text = getString(R.string.from_the_end_of_the_auction) + "0天00小时00分"
                            closeCountDownTimer()
                        } else {
                            // For offect 90061: day = 1, hour = 90061 / 3600 = 25, 25 % 24 = 1,
                            // minute = 1501 % 60 = 1; leftover seconds are dropped.
                            val day = offect / (24 * 3600)
                            val hour = offect / 3600 % 24
                            val minute = offect / 60 % 60
                            textView.text = getString(R.string.from_the_end_of_the_auction) + day + "天" + hour.timeFormat() + "小时" + minute.timeFormat() + "分"
                        }
                    }
                })
    }

    /**
     * Can be called when no timer runs; it disposes a live subscription and clears the field, so
     * startTime always begins with a single timer.
     */
    private fun closeCountDownTimer() {
        if (countDownTimer != null) {
            if (!countDownTimer!!.isDisposed) countDownTimer!!.dispose()
            countDownTimer = null
        }
    }

}
