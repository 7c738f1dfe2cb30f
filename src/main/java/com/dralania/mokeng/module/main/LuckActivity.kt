/*
 * Shows a paged, pull-to-refresh list of LuckInfo entries fetched from ProductService.luckList,
 * and is opened through the "/PAGE/lucky" route. initData sets up the header, list and refresh
 * listener, then asks the page object for the first page. Refresh and load-more gestures later ask
 * for the first or the next page. Each response either replaces mData (first page) or extends it,
 * then the adapter redraws and the refresh layout is settled. Tapping a row opens that entry by
 * its id.
 */
package com.dralania.mokeng.module.main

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
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.main.adapter.LuckAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.common_activity_recycler.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/lucky")
class LuckActivity : MySupportActivity<IPresenter>(), OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    private val mData by lazy { mutableListOf<LuckInfo>() }
    private val mAdapter by lazy { LuckAdapter(mData) }
    /**
     * Page1 subclass that supplies the network call: loadPage(true) requests the first page,
     * loadPage(false) the next, and the page number and size arrive in load.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                // type is sent as 0 on every request.
                val param = hashMapOf<String, Any>(
                    "pageNumber" to pageNumber,
                    "pageSize" to size,
                    "type" to 0
                )
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .luckList(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@LuckActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<LuckInfo>>(errorHandler) {

                        override fun onNext(luckInfos: List<LuckInfo>) {
                            // A refresh clears the old rows before appending; otherwise they would
                            // appear twice.
                            if (isFirstPage) {
                                mData.clear()
                            }
                            mData.addAll(luckInfos)
                            mAdapter.notifyDataSetChanged()
                            // The flag is true when the batch is shorter than pageSize. With a
                            // pageSize of 10, for example, 7 rows give true and 10 rows give
                            // false.
                            swipeRefresh?.hideLoading(luckInfos.size < pageSize)
                            finishLoad(luckInfos.isNotEmpty())
                        }

                        // Settles the page state and the refresh layout first, then lets
                        // errorHandler report the error.
                        override fun onError(t: Throwable) {
                            finishLoad(false)
                            swipeRefresh?.hideLoading(false)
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

    @JvmField
    @Autowired(name = "KEY_NAME")
    var name: String? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.common_activity_recycler
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        // The title comes from the route argument, or from the default string resource if none was
        // given.
        header_title.text = name ?: getString(R.string.first_lottery)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.onItemClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        // The first page is requested only after the adapter and listener are in place.
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Rows with a null id do nothing when tapped.
        mData[position].id?.let { PageUtils.jumpLuck(activity, it) }
    }

}
