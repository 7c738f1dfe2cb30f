/*
 * Drives a studio screen with a category strip and a paged list of studio details for the selected
 * category. init fetches the categories, selects the first one and loads its first page. Category
 * taps, pull-to-refresh and load-more all go through the lazy page object, whose load builds the
 * request map from categoryId. Results are written into the injected lists shared with the
 * adapters, then notifyDataSetChanged is called. Network changes retry the category fetch while no
 * categories have loaded, and onDestroy removes the monitor registration made in init.
 */
package com.dralania.mokeng.module.studio.di

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.StudioCategory
import com.dralania.mokeng.app.data.entity.StudioDetail
import com.dralania.mokeng.app.utils.network.NetWorkMonitor
import com.dralania.mokeng.app.utils.network.NetWorkMonitorManager
import com.dralania.mokeng.app.utils.network.NetWorkState
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.studio.adapter.MallStudioDetailAdapter
import com.dralania.mokeng.module.studio.adapter.MallStudioTypeAdapter
import com.dralania.mokeng.widget.StudioAgentInfoDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import javax.inject.Inject

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@ActivityScope
class MallStudioPresenter @Inject constructor(model: MallStudioContract.Model, rootView: MallStudioContract.View) : BasePresenter<MallStudioContract.Model, MallStudioContract.View>(model, rootView), BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener {
    @Inject
    lateinit var typeList: MutableList<StudioCategory>
    @Inject
    lateinit var typeAdapter: MallStudioTypeAdapter
    @Inject
    lateinit var detailList: MutableList<StudioDetail>
    @Inject
    lateinit var detailAdapter: MallStudioDetailAdapter
    @Inject
    lateinit var mErrorHandler: RxErrorHandler

    @Inject
    lateinit var mAppManager: AppManager

    /**
     * This is the id of the currently selected category, and load reads it on every request. It
     * stays null until categories arrive.
     */
    private var categoryId: String? = null
    private val page: IPage by lazy {
        val iPage = object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                // A null or blank id leaves categoryId out of the request, so the page is fetched
                // without a category filter.
                if (!categoryId.isNullOrBlank()) map["categoryId"] = categoryId!!
                mModel.studioList(map)
                        .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                        .subscribe(object : ErrorHandleSubscriber<List<StudioDetail>>(mErrorHandler) {
                            override fun onNext(studioInfos: List<StudioDetail>) {
                                // On a refresh the old details are dropped first, and on load-more
                                // the new page is appended. With a page size of 60, a first page
                                // of 60 items followed by one of 45 leaves 105 rows.
                                if (isFirstPage()) {
                                    detailList.clear()
                                }
                                detailList.addAll(studioInfos)
                                detailAdapter.notifyDataSetChanged()
                                // a page shorter than the page size means nothing more to load
                                mRootView.hideLoading(studioInfos.size < pageSize)
                                // An empty page is reported to the pager as no data.
                                page.finishLoad(studioInfos.isNotEmpty())
                            }

                            // The pager and the view are told the load ended before the error
                            // handler shows the error.
                            override fun onError(t: Throwable) {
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
        // This is the page size sent as pageSize and compared against in onNext.
        iPage.setPageSize(60)
        iPage
    }

    fun init() {
        categoryList()
        // Registration lets the annotated onNetWorkStateChange run on connectivity changes. It
        // must be paired with the unregister in onDestroy.
        NetWorkMonitorManager.getInstance().register(this)
    }

    @NetWorkMonitor(monitorFilter = [NetWorkState.WIFI, NetWorkState.GPRS])
    fun onNetWorkStateChange(netWorkState: NetWorkState?) {
        // A reconnect refetches categories only when none are loaded yet, for example when the
        // first request in init failed offline.
        if (typeList.size == 0) {
            if (mModel != null) {
                categoryList()
            }
        }
    }

    private fun categoryList() {
        mModel.studioCategoryList().compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe(object : ErrorHandleSubscriber<List<StudioCategory>>(mErrorHandler) {
                    override fun onNext(studioCategories: List<StudioCategory>) {
                        typeList.clear()
                        typeList.addAll(studioCategories)
                        typeAdapter.notifyDataSetChanged()
                        // With no categories, no detail page is requested and categoryId keeps its
                        // previous value.
                        if (studioCategories.isNotEmpty()) {
                            categoryId = studioCategories[0].id
                            page.loadPage(true)
                        }
                    }
                })
    }

    /**
     * One listener serves both adapters, so the handler dispatches on the clicked item's type. A
     * category switches the filter, a detail opens a dialog, and a null or unknown item shows an
     * error message.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null) {
            mAppManager.topActivity?.getString(R.string.date_error)?.apply {
                mRootView.showMessage(this)
            }
        } else if (adapter.getItem(position) is StudioCategory) {
            val info = adapter.getItem(position) as StudioCategory
            // Tapping the already selected category does nothing.
            if (info.id != categoryId) {
                categoryId = info.id
                page.loadPage(true)
                // The select flags are recomputed so that only the item matching the new
                // categoryId is highlighted.
                typeList.forEach {
                    it.select = it.id == categoryId
                }
                typeAdapter.notifyDataSetChanged()
            }
        } else if (adapter.getItem(position) is StudioDetail) {
            val info = adapter.getItem(position) as StudioDetail
            StudioAgentInfoDialog.newInstance(info).show(mRootView.getSupportFragmentManage(), "Studio_Agent_Info")
        } else {
            mAppManager.topActivity?.getString(R.string.date_type_error)?.apply {
                mRootView.showMessage(this)
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Passing false continues from the current page instead of restarting from the first one.
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        NetWorkMonitorManager.getInstance().unregister(this)
    }
}
