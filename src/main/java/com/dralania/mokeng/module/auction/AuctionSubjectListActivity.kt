/*
 * Shows a paged, pull-to-refresh list of auction subjects fetched through ProductService, with a
 * reminder toggle on each item. The lazy page object loads each page on the IO scheduler, then on
 * the main thread appends the results to mList, which mAdapter shares and displays. The refresh
 * layout's listeners, plus one call at startup, drive page.loadPage, with true for a fresh first
 * page and false for the next one. Item clicks navigate to the subject detail route, while child
 * clicks send a remind request and update that item's isRemind flag.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.AuctionSubject
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.auction.adapter.AuctionSubjectAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MessageDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.Date

/**
 * @Description：惊喜推荐
 *
 */
@Route(path = "/PAGE/auction/subject/list")
class AuctionSubjectListActivity : MySupportActivity<IPresenter>() {

    /**
     * Backing list shared by the adapter and the click handlers, so item positions index straight
     * into it.
     */
    val mList by lazy { mutableListOf<AuctionSubject>() }
    val mAdapter by lazy { AuctionSubjectAdapter(mList) }
    /**
     * Each load sends pageNumber and pageSize as a query map. The subscription is bound to the
     * activity lifecycle.
     */
    val page: IPage by lazy {
        object : Page1() {
            override fun load(number: Int, size: Int) {
                mapOf("pageNumber" to number, "pageSize" to size).let {
                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                            .auctionSubject(it)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .compose(RxLifecycleUtils.bindToLifecycle(this@AuctionSubjectListActivity))
                            .subscribe(object : ErrorHandleSubscriber<List<AuctionSubject>>(errorHandler) {
                                override fun onNext(subjectList: List<AuctionSubject>) {
                                    // On a first-page load the old items are cleared, so a refresh
                                    // replaces the list instead of appending to it.
                                    if (isFirstPage()) mList.clear()
                                    mList.addAll(subjectList)
                                    // The adapter's timer is reset to the current time on each
                                    // batch.
                                    mAdapter.reSetTimer(Date())
                                    mAdapter.notifyInserted(subjectList.size)
                                    // Passes true when the batch is shorter than pageSize. For
                                    // example, 4 items with a pageSize of 10 passes true, while a
                                    // full batch of 10 passes false.
                                    swipeRefresh?.hideLoading(subjectList.size < pageSize)
                                    // An empty batch reports false here, the same value the error
                                    // path uses.
                                    finishLoad(subjectList.isNotEmpty())
                                }

                                // The paging state and the refresh layout are finished before
                                // delegating, so the loading indicators stop even when the error
                                // handler takes over.
                                override fun onError(t: Throwable) {
                                    finishLoad(false)
                                    swipeRefresh?.hideLoading(false)
                                    super.onError(t)
                                }

                                // Runs after onNext, so finishLoad is called a second time, here
                                // with its default argument.
                                override fun onComplete() {
                                    super.onComplete()
                                    finishLoad()
                                }

                            })
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.common_activity_recycler

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.special_recommendation)
        header_left.setOnClickListener { finish() }

        //初始化RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter is bound before any load starts, so the first results have a view to land
        // in.
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnItemClickListener { _, _, position ->
            mList[position].id.let {
                // Navigation goes through the login callback, so opening a subject may depend on
                // the login state.
                ARouter.getInstance().build("/PAGE/auction/subject").withString("KEY_ID", it).navigation(activity, LoginNavigationCallbackImpl())
            }
        }

        mAdapter.setOnItemChildClickListener { _, _, position ->
            val isRemind = 1
            // The request always sends isRemind as 1. The returned value decides which message is
            // shown and what is stored on the item.
            repositoryManager.obtainRetrofitService(ProductService::class.java).auctionRemind(mList[position].id, isRemind)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                        override fun onNext(t: Int) {
                            super.onNext(t)
                            // A result of 1 shows a confirmation dialog with only a confirm
                            // button. Any other value shows the cancel toast.
                            if (t == 1) MessageDialog.Builder(activity)
                                    .setTitle(R.string.remind_setting_success)
                                    .setMessage(R.string.auction_remind_tips)
                                    .setConfirm(R.string.i_see)
                                    .setCancel(null)
                                    .show()
                            else showToast(this@AuctionSubjectListActivity, R.string.cancel_remind_setting_success)
                            // The server's value is stored on the item before the row is
                            // refreshed, so the row redraws with the new remind state.
                            mList[position].isRemind = t
                            mAdapter.refreshNotifyItemChanged(position)
                        }
                    })
        }

        //初始化SwipeRefresh
        swipeRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page.loadPage(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page.loadPage(true)
            }
        })

        // Starts the first load once the listeners and adapter are in place.
        page.loadPage(true)
    }


    override fun onDestroy() {
        // Stops the adapter's timers before the activity is torn down.
        mAdapter.cancelAllTimers()
        mAdapter.removeTimer()
        super.onDestroy()
    }
}
