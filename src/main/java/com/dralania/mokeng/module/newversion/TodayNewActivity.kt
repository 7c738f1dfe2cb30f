/*
 * Shows a paged, pull-to-refresh list of items fetched through ProductService.protoToday. initData
 * binds the adapter to the RecyclerView, registers this activity as the refresh and load-more
 * listener, and starts the first load. Refresh calls loadPage(true) and load-more calls
 * loadPage(false), both on the Page1 object, whose load override requests pageNumber and pageSize
 * on the io scheduler and handles the result on the main thread. Results go into mList, the list
 * the adapter renders, and item taps open a destination chosen by the tapped item's state.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.TangramHorizontalSquare
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.ProtoTodayNewAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/proto/todaynew")
class TodayNewActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener {

    /**
     * The adapter renders this list, so changing it and then calling notifyDataSetChanged updates
     * the screen.
     */
    private val mList by lazy { mutableListOf<TangramHorizontalSquare>() }
    private val mAdapter by lazy { ProtoTodayNewAdapter(mList) }

    /**
     * isFirstPage, pageSize and finishLoad used inside load come from Page1.
     */
    private val page: IPage by lazy {
        object : Page1() {

            override fun load(pageNumber: Int, size: Int) {
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .protoToday(mapOf("pageNumber" to pageNumber, "pageSize" to size))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@TodayNewActivity))
                        .subscribe(object : ErrorHandleSubscriber<List<TangramHorizontalSquare>>(errorHandler) {
                            override fun onNext(squares: List<TangramHorizontalSquare>) {
                                // Only the first page clears the list and later pages append, so a
                                // refresh drops old rows while load-more keeps them.
                                if (isFirstPage()) {
                                    mList.clear()
                                }
                                mList.addAll(squares)
                                mAdapter.notifyDataSetChanged()
                                // a short page means there is nothing more to load
                                swipeRefresh?.apply {
                                    // With a pageSize of 20 and 12 items returned, 12 < 20, so
                                    // hideLoading receives true.
                                    hideLoading(squares.size < pageSize)
                                }
                                // An empty page passes false to finishLoad.
                                page.finishLoad(squares.isNotEmpty())
                            }

                            // A failed request ends the page load with false and stops the refresh
                            // layout before ErrorHandleSubscriber passes the error to
                            // errorHandler.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                swipeRefresh?.apply {
                                    hideLoading(false)
                                }
                                super.onError(t)
                            }

                            // This calls finishLoad once more with its default argument, after
                            // onNext has already called it with a value.
                            override fun onComplete() {
                                super.onComplete()
                                page.finishLoad()
                            }
                        })
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.common_activity_recycler

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.on_the_shelves_today)
        header_left.setOnClickListener { finish() }
        this.recyclerView.run {
            layoutManager = LinearLayoutManager(activity)
            // bindToRecyclerView attaches the adapter to this RecyclerView.
            mAdapter.bindToRecyclerView(recyclerView)
            mAdapter.onItemClickListener = this@TodayNewActivity
        }
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        page.loadPage(true)
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // State 6 opens the auction page by auctionId, and any other state opens a router page by
        // id.
        if (mList[position].state == 6) {
            PageUtils.jumpAuction(activity, mList[position].auctionId)
        } else {
            PageUtils.jumpRouter(activity, 0, mList[position].id)
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Passes false, so the fetched rows are appended rather than replacing the list.
        page.loadPage(false)
    }
}
