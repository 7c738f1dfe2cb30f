/*
 * Drives a paged list of wanted items. The refresh and load-more callbacks go through a lazily
 * built pager, which asks the model for one page, marks each item, writes the results into the
 * injected shared list and then notifies the injected adapter. An item click opens a page chosen
 * by the item's type. A child click calls the model's addWant and updates that row's isColl and
 * collNum from the value it returns. Every request is bound to the view's lifecycle, and errors
 * are reported through the injected RxErrorHandler.
 */
package com.dralania.mokeng.module.mine.di

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.mine.adapter.WantAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@ActivityScope
class MineWantPresenter @Inject constructor(model: MineWantContract.Model, rootView: MineWantContract.View) :
    BasePresenter<MineWantContract.Model, MineWantContract.View>(model, rootView), OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    @Inject
    lateinit var mAdapter: WantAdapter

    @Inject
    lateinit var mList: MutableList<HistoryBrowse>

    /**
     * An optional search filter that the pager reads each time it loads a page.
     */
    var mKeyWord: String? = null


    /**
     * Built lazily, so the injected model, view and fields are in place before the first load uses
     * them.
     */
    val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = hashMapOf<String, Any>("pageNumber" to pageNumber, "pageSize" to size)
                // A null or blank keyword is left out of the request entirely, so the query is
                // unfiltered.
                if (!mKeyWord.isNullOrBlank()) {
                    map["keyword"] = mKeyWord!!
                }

                mModel.wantList(map)
                    .map { list ->
                        list.forEach {
                            // Every fetched item is marked with isColl 1 before it reaches the
                            // list.
                            it.isColl = 1
                        }
                        list
                    }
                    .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<List<HistoryBrowse>>(mErrorHandler) {
                        override fun onNext(wants: List<HistoryBrowse>) {
                            // Clearing on the first page makes a refresh replace the list instead
                            // of appending to it.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(wants)
                            mAdapter.notifyInserted(wants.size)

                            // A short page tells the view there is no more data; for example, 7
                            // items with a pageSize of 10 passes true.
                            mRootView.hideLoading(wants.size < pageSize)
                            page.finishLoad(wants.isNotEmpty())

                        }

                        override fun onError(t: Throwable) {
                            // The page is closed with false and the view stops loading before the
                            // handler shows the error.
                            page.finishLoad(false)
                            mRootView.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }

                    })
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }


    /**
     * Items with a type other than 1, 9 or 11 are ignored.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, p: Int) {
        if (adapter.getItem(p) == null && adapter.getItem(p) !is HistoryBrowse) {
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
            return
        }
        val item = adapter.getItem(p) as HistoryBrowse

        when (item.type) {
            1 -> PageUtils.productJumpCheck(mAppManager.topActivity, item.id, 0)
            9 -> PageUtils.jumpLuck(mAppManager.topActivity, item.id)
            11 -> PageUtils.jumpTree(mAppManager.topActivity, item.id)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null && adapter.getItem(position) !is HistoryBrowse) {
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
            return
        }
        val item = adapter.getItem(position) as HistoryBrowse
        // The returned value becomes the row's new isColl state.
        mModel.addWant(item.id, item.type)
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Int>(mAppManager.topActivity,mErrorHandler) {
                override fun onNext(t: Int) {
                    super.onNext(t)
                    mList[position].isColl = t
                    // With t equal to 1, a collNum of 4 becomes 5. With any other value, 3 becomes
                    // 2, and 0 stays at 0 so the count never goes negative.
                    mList[position].collNum =
                        if (t == 1) mList[position].collNum + 1 else if (mList[position].collNum > 0) mList[position].collNum - 1 else 0
                    mAdapter.notifyDataSetChanged()
                }
            })

    }


}
