/*
 * Drives the mall news list. init loads the first page and registers for network changes, the
 * refresh layout's callbacks reload or extend the list, and item clicks record an event and open
 * the detail screen. The injected list and adapter share one list, so every change is made on
 * mList and followed by notifyDataSetChanged. Loading goes through the lazy page object, whose
 * load callback fills the list and reports back through finishLoad. onDestroy unregisters the
 * network listener that init registered.
 */
package com.dralania.mokeng.module.news.di

import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.NewsInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.network.NetWorkMonitor
import com.dralania.mokeng.app.utils.network.NetWorkMonitorManager
import com.dralania.mokeng.app.utils.network.NetWorkState
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.news.adapter.MallNewsAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import javax.inject.Inject

@ActivityScope
class MallNewsPresenter
@Inject
constructor(model: MallNewsContract.Model, rootView: MallNewsContract.View) : BasePresenter<MallNewsContract.Model, MallNewsContract.View>(model, rootView), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {

    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var mAdapter: MallNewsAdapter
    @Inject
    lateinit var mList: MutableList<NewsInfo>
    @Inject
    lateinit var cache: Cache<String, Any?>

    // Built on first use; load receives a page number and size, requests that page, and binds the
    // subscription to the view's lifecycle.
    val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                mModel.getNewsList(map).compose(RxLifecycleUtils.bindToLifecycle(mRootView)).subscribe(object : ErrorHandleSubscriber<List<NewsInfo>>(mErrorHandler) {
                    override fun onNext(newsInfoList: List<NewsInfo>) {
                        // A first-page load replaces the list contents, so a refresh does not
                        // append duplicates; later pages are appended.
                        if (isFirstPage) {
                            mList.clear()
                        }
                        mList.addAll(newsInfoList)
                        mAdapter.notifyDataSetChanged()
                        // A short page passes true, e.g. 7 items with a pageSize of 10, while a
                        // full page of 10 passes false.
                        mRootView.hideLoading(newsInfoList.size < pageSize)
                        // An empty page reports false to finishLoad.
                        page.finishLoad(newsInfoList.isNotEmpty())
                    }

                    // On failure the page is finished as unsuccessful before the error handler
                    // receives the throwable.
                    override fun onError(t: Throwable) {
                        page.finishLoad(false)
                        mRootView.hideLoading(false)
                        super.onError(t)
                    }

                    // Runs after onNext, so finishLoad is reached again here, this time with no
                    // argument.
                    override fun onComplete() {
                        super.onComplete()
                        page.finishLoad()
                    }

                })
            }

        }
    }

    fun init() {
        page.loadPage(true)
        NetWorkMonitorManager.getInstance().register(this)
    }

    // Only WIFI and GPRS states reach this method; it reloads the first page only when nothing is
    // loaded, e.g. after the initial load failed offline.
    @NetWorkMonitor(monitorFilter = [NetWorkState.WIFI, NetWorkState.GPRS])
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        if (mList.isEmpty()) {
            page.loadPage(true)
        }
    }

    // Sends a praise request of type 1 for the item id, then toggles the local state on success
    // instead of reloading the list.
    private fun dynamicPraise(position: Int, id: String) {
        val map = HashMap<String, Any>()
        map["targetId"] = id
        map["type"] = 1
        mModel.addPraise(map).compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<Boolean>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(aBoolean: Boolean) {
                    super.onNext(aBoolean)
                    // An isPraise of 0 means not yet praised: the item gets the animation flag and
                    // one more praise. Otherwise the count drops by one but never below zero.
                    if (mList[position].isPraise == 0) {
                        mList[position]!!.isPlayAnimation = true
                        mList[position]!!.praiseNum += 1
                    } else {
                        if (mList[position]!!.praiseNum != 0)
                            mList[position]!!.praiseNum -= 1
                    }
                    // The flag is flipped after the count changes, so the check above sees the old
                    // value.
                    mList[position]!!.isPraise = if (mList[position]!!.isPraise == 0) 1 else 0
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    // The clicked item is used only if it is a NewsInfo; otherwise the date_error string is shown.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = adapter.getItem(position)
        if (data != null && data is NewsInfo) {
            // Records the kl_detail event with the item id without waiting on it: both the result
            // and any error are ignored, so navigation goes ahead regardless.
            mModel.actionRecord(LinkedHashMap<String, Any>().apply {
                this["event"] = "kl_detail"
                this["target"] = data.id
            }).compose(RxLifecycleUtils.bindToLifecycle(mRootView))
                .subscribe({}, {})
            // Passes the item itself and a type of 1 to the detail route.
            val postcard = ARouter.getInstance().build("/PAGE/news/detail")
                .withObject("KEY_OBJECT", data)
                .withInt("KEY_TYPE", 1)
            // shared-element transition for the item picture, when present
            val transView = view.findViewById<View>(R.id.mall_news_item_transition_pic)
            if (transView != null)
                postcard.withOptionsCompat(
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        mAppManager.topActivity!!,
                        Pair<View, String>(transView, "pic")
                    )
                )
            postcard.navigation(mAppManager.topActivity)
        } else {
            mAppManager.topActivity?.getString(R.string.date_error)?.let { mRootView.showMessage(it) }
        }
    }

    // The position indexes mList directly, which works because the adapter wraps that same list.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 点赞
        if (view.id == R.id.mall_news_item_praise_layout) dynamicPraise(position, mList[position].id)
    }

    // Passes false, so the next page is appended rather than restarting from the first page.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    // Restarts from the first page, whose result clears the list in onNext.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    // Unregisters the listener that init registered, so network changes no longer reach this
    // presenter after it is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        NetWorkMonitorManager.getInstance().unregister(this)
    }
}
