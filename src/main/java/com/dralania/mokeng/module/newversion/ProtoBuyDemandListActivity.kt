/*
 * Shows a paged list of buy demands for one SKU id taken from the route, and lets the user
 * register interest in a row. initData checks the id, wires the header, RecyclerView, adapter and
 * refresh layout, then requests the first page. Refresh and load-more both go through the same
 * page object, whose load override fetches from ProductService and writes the results into mList,
 * the list the adapter displays. Tapping a child view in a row sends that row's id and type to
 * UserService.addWant.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.TransSpotBuyDemandAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/proto/buydemand")
class ProtoBuyDemandListActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener,
    OnRefreshLoadMoreListener {
    /**
     * Filled by ARouter's Autowired injection under KEY_ID; being lateinit, it is checked in
     * initData before load reads it.
     */
    @Autowired(name = "KEY_ID")
    lateinit var skuId: String

    /**
     * One list instance is shared with the adapter and indexed by click position, so it must stay
     * in the same order as the displayed rows.
     */
    val mList: MutableList<BuyDemandDetail> by lazy { ArrayList<BuyDemandDetail>() }
    val mAdapter: TransSpotBuyDemandAdapter by lazy { TransSpotBuyDemandAdapter(mList) }
    val page: IPage by lazy {
        object : Page1() {
            /**
             * Query map carries the requested page number, the page size and the SKU id.
             */
            override fun load(pageNumber: Int, size: Int) {
                val map = mutableMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["skuId"] = skuId
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .buyDemandList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoBuyDemandListActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<BuyDemandDetail>>(errorHandler) {
                        override fun onNext(buyDemandList: List<BuyDemandDetail>) {
                            // A first-page result replaces the old rows, so a refresh does not
                            // duplicate them; later pages append.
                            if (isFirstPage)
                                mList.clear()
                            mList.addAll(buyDemandList)
                            mAdapter.notifyInserted(buyDemandList.size)
                            // Passes true when the batch is shorter than pageSize, e.g. 7 rows
                            // against a size of 10, and false for a full batch.
                            swipeRefresh?.hideLoading(buyDemandList.size < pageSize)
                            // An empty batch reports false; onComplete then calls finishLoad again
                            // without an argument.
                            page.finishLoad(buyDemandList.isNotEmpty())
                        }

                        // Resets the page state and the refresh indicator before handing the error
                        // to the shared handler.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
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

    override fun initData(savedInstanceState: Bundle?) {
        // Without an injected id no request can be built, so the screen shows a toast and closes
        // instead.
        if (!this::skuId.isInitialized)  {
            showToast("没有获取到id")
            finish()
            return
        }

        header_title.text = getString(R.string.buy_demand)
        header_left.setOnClickListener {
            finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Binding must come before the empty view is set, because that view is shown inside the
        // bound RecyclerView.
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnItemChildClickListener(this)
        mAdapter.emptyView = EmptyView(activity).apply { setMsg(getString(R.string.no_data)) }

        swipeRefresh.apply {
            setOnRefreshLoadMoreListener(this@ProtoBuyDemandListActivity)
        }

        // true asks for the first page; the refresh listener uses the same call.
        page.loadPage(true)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.common_activity_recycler

    /**
     * position indexes mList directly, which assumes the adapter has no header rows. The returned
     * Int is only passed on to ProgressSubscriber.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        repositoryManager.obtainRetrofitService(UserService::class.java)
            .addWant(mList[position].id, mList[position].type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object: ProgressSubscriber<Int>(activity, errorHandler){
                override fun onNext(integer: Int) {
                    super.onNext(integer)
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    /**
     * false continues from the current page rather than resetting to the first.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }
}
