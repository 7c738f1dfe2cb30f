/*
 * Loads paged prototype data for one tab into an injected product list and adapter, using an
 * anonymous Page1 whose load sends a shared query map to the model. init must run first: it sets
 * sort and tabId, loads the first page and registers for network callbacks, which onDestroy
 * unregisters. Refresh, filter and network-recovery calls all edit the same map and restart from
 * the first page, while load-more continues paging. A delete event removes the matching product
 * from the list.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.network.NetWorkMonitor
import com.dralania.mokeng.app.utils.network.NetWorkMonitorManager
import com.dralania.mokeng.app.utils.network.NetWorkState
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import javax.inject.Inject
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

@ActivityScope
class ProtoListPresenter @Inject
constructor(model: ProtoListContract.Model, rootView: ProtoListContract.View) :
    BasePresenter<ProtoListContract.Model, ProtoListContract.View>(model, rootView),
    OnRefreshLoadMoreListener {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var mAdapter: CommentProductAdapter
    @Inject
    lateinit var mList: MutableList<CommentProduct>

    private var mTabId : String? = null

    // Query parameters for every request; filters and paging values stay in it between loads, so a
    // key is only dropped when removed explicitly.
    private val map: MutableMap<String, Any> by lazy {
        HashMap<String, Any>()
    }


    private val page: IPage by lazy {
        object : Page1(){
            override fun load(pageNumber: Int, size: Int) {
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                mModel.protoTypeList(map)
                    .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                    .subscribe(object : ErrorHandleSubscriber<List<ProtoInfo>>(mErrorHandler) {
                        override fun onNext(protoInfo: List<ProtoInfo>) {
                            // Clearing on the first page makes a refresh replace the list instead
                            // of appending to it.
                            if (isFirstPage) {
                                mList.clear()
                            }
                            mList.addAll(AdapterDataFactory.fromProto(protoInfo.toMutableList()))
                            mAdapter.notifyInserted(protoInfo.size)
                            // A page shorter than pageSize is passed as true, e.g. pageSize 20
                            // with 7 items gives true.
                            mRootView.hideLoading(protoInfo.size < pageSize)
                            // An empty result finishes the load with false.
                            page.finishLoad(protoInfo.isNotEmpty())
                        }

                        // Failures finish the load with false and hide loading before the error
                        // handler runs.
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
    }

    fun init(tabId: String){
        mTabId = tabId
        // Sort 0 and the tab id are set before the first load so the first request carries them.
        map["sort"] = 0
        map["tabId"] = tabId
        page.loadPage(true)
        NetWorkMonitorManager.getInstance().register(this)
    }

    // Reload once the network is back if nothing has been loaded yet
    @NetWorkMonitor(monitorFilter = [NetWorkState.WIFI, NetWorkState.GPRS])
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        // Reloads only while nothing has been loaded, so a network change does not discard a list
        // that is already shown.
        if (mList.size == 0 && mModel != null) {
            EventBus.getDefault().post(RefreshTangramEvent(mTabId), "TAG_Refresh_Tangram")
            page.loadPage(true)
        }
    }

    fun refresh(mMap: Map<String , Any>, removeKey: String){
        // The key is removed before putAll, so a filter absent from mMap is dropped, while one
        // present in mMap is overwritten.
        map.remove(removeKey)
        map.putAll(mMap)
        page.loadPage(true)
    }

    fun refreshWithChangeClassifyIds(classifyId: String?, priceRange: String?){
        // Null or empty values remove the filter from the query rather than sending an empty
        // value.
        if (classifyId.isNullOrEmpty()) {
            map.remove("classifyIds")
        }else{
            map["classifyIds"] = classifyId!!
        }
        if (priceRange.isNullOrEmpty()) {
            map.remove("priceRange")
        }else{
            map["priceRange"] = priceRange!!
        }
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        EventBus.getDefault().post(RefreshTangramEvent(mTabId), "TAG_Refresh_Tangram")
        page.loadPage(true)
    }

    @Subscriber(tag = "TAG_Product_Delete")
    fun refreshEvent(id: String) {
        for (product in mList) {
            if (product.id == id) {
                // Only the first product with a matching id is removed; the break stops iteration
                // right after the list changes.
                mList.remove(product)
                mAdapter.notifyDataSetChanged()
                break
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the register call made in init.
        NetWorkMonitorManager.getInstance().unregister(this)
    }
}
