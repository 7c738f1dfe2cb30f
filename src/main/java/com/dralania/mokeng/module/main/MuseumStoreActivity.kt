/*
 * Shows a two-column staggered grid of museum store products, loaded page by page from the
 * diamondProductList service call. The lazily built page object turns each start and count into a
 * request, and writes each result into mList, the list the adapter shows. Pull-to-refresh asks
 * that page object for the first page, and load-more asks it for the next one; the first page is
 * also requested once when the screen opens. Tapping a product opens the buy page with that
 * product. Receiving a MuseumBuySuccess event closes this screen.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.MuseumProduct
import com.dralania.mokeng.app.event.newversion.MuseumBuySuccess
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.module.main.adapter.MuseumStoreAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.MuseumStore)
class MuseumStoreActivity : MySupportActivity<IPresenter>() {

    /**
     * The adapter keeps this same list, so changing mList and then notifying the adapter is how
     * the grid gets updated.
     */
    private val mList by lazy { mutableListOf<MuseumProduct>() }
    private val mAdapter by lazy { MuseumStoreAdapter(mList) }

    private val page: IPage by lazy {
        object : Page1() {
            /**
             * start becomes pageNumber and count becomes pageSize in the request map. The work
             * runs on the io scheduler and the results come back on the main thread, so the list
             * and view updates in the subscriber are made on that thread.
             */
            override fun load(start: Int, count: Int) {
                val map = HashMap<String, Any>()
                map.put("pageNumber", start)
                map.put("pageSize", count)
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                        .diamondProductList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@MuseumStoreActivity))
                        .subscribe(object : ErrorHandleSubscriber<MutableList<MuseumProduct>>(errorHandler) {
                            override fun onNext(products: MutableList<MuseumProduct>) {
                                // A first-page load clears the list so that old items are
                                // replaced; later pages are appended, so 10 items plus a second
                                // page of 10 gives 20.
                                if (isFirstPage())
                                    mList.clear()
                                mList.addAll(products)
                                mAdapter.notifyDataSetChanged()

                                findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply {
                                    // The second argument is true when the batch is shorter than
                                    // pageSize, for example 7 items when pageSize is 10.
                                    hideLoading(this, products.size < pageSize)
                                }
                                finishLoad(products.isNotEmpty()) //是否有下一页
                            }

                            // The failed load is ended and the refresh spinner is hidden before
                            // the error goes to the shared error handler.
                            override fun onError(t: Throwable) {
                                finishLoad(false)
                                findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply { hideLoading(this, false) }
                                super.onError(t)
                            }

                            override fun onComplete() {
                                super.onComplete()
                                finishLoad()
                            }
                        })
            }

        }
    }

    /**
     * Closes the store after a purchase reports success.
     */
    @Subscriber
    fun onEvent(event: MuseumBuySuccess) {
        finish()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.common_activity_recycler
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = "博物馆商城"
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }

        // The array passed to findFirstCompletelyVisibleItemPositions below must have one slot per
        // span, which is why it has size 2 to match these 2 spans.
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE//禁用任意item的自动展开
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = manager
            addItemDecoration(GridSpacingItemDecoration3(8.dp2px(), 8.dp2px()))
            setHasFixedSize(true)
            itemAnimator = null
        }
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val intArray = IntArray(2)
                manager.findFirstCompletelyVisibleItemPositions(intArray)
                // When scrolling stops and the item at position 1 is the first fully visible item
                // in either span, the decorations are invalidated so the grid spacing is worked
                // out again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (intArray[0] == 1 || intArray[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }
        })
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        // When the adapter has no items, this placeholder image is shown in the list instead.
        mAdapter.emptyView = EmptyView(activity).apply {
            setImage(R.mipmap.ic_default_order_form)
        }
        // The clicked product goes to the buy page under KEY_OBJECT, and navigation uses
        // LoginNavigationCallbackImpl as its callback.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            ARouter.getInstance().build("/PAGE/museum/store/buy")
                    .withObject("KEY_OBJECT", mList[position])
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { page.loadPage(true) }
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnLoadMoreListener { page.loadPage(false) }
        // Requests the first page when the screen opens, before any refresh gesture.
        page.loadPage(true)

    }
}
