/*
 * Shows a paged list of deposits in a three-column grid, with pull-to-refresh and load-more, plus
 * header links to the order home and a deposit agreement web page. A lazily built page object
 * drives loading. Refresh, load-more and every onResume call loadPage. Its load override fetches
 * one page over Retrofit on an IO thread and delivers it on the main thread. Results go into the
 * shared mList, which the adapter wraps, so list positions and adapter positions match for item
 * clicks.
 */
package com.dralania.mokeng.module.vip

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.newversion.Deposit
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.DepositAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import java.util.HashMap

/**
 * 保证金中心
 */
@Route(path = "/PAGE/deposit/center")
class DepositActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener{
    /**
     * The adapter is built on mList itself, so changing mList and then calling
     * notifyDataSetChanged is how the grid is updated; both fields are lazy, so their declaration
     * order does not matter.
     */
    private val mAdapter by lazy { DepositAdapter(mList) }
    private val mList by lazy { mutableListOf<Deposit>() }
    private val page: IPage by lazy {
        object : Page1() {
            /**
             * Requests one page with the pageNumber and size supplied by the page object, maps out
             * the response's result field and binds the subscription to this activity's lifecycle.
             */
            override fun load(pageNumber: Int, size: Int) {
                // 订单
                val params: MutableMap<String, Any> = HashMap()
                params["pageNumber"] = pageNumber
                params["pageSize"] = size
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                    .orderDepositList(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@DepositActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<Deposit>>(errorHandler) {

                        override fun onNext(deposits: List<Deposit>) {
                            // On the first page the old rows are cleared so a refresh replaces the
                            // list instead of growing it; later pages append.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(deposits)
                            mAdapter.notifyDataSetChanged()
                            val refreshLayout =
                                findViewById<SmartRefreshLayout?>(R.id.swipeRefresh)
                            // The lookup is nullable so a missing view is skipped; the flag is
                            // true when the page came back short, for example 7 rows against a
                            // pageSize of 10.
                            refreshLayout?.hideLoading(deposits.size < pageSize)
                            // An empty page passes false to finishLoad, the same value the error
                            // path passes.
                            page.finishLoad(deposits.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // Passes false to both finishLoad and hideLoading before handing the
                            // error to the base subscriber.
                            page.finishLoad(false)
                            val refreshLayout =
                                findViewById<SmartRefreshLayout?>(R.id.swipeRefresh)
                            refreshLayout?.hideLoading(false)
                            super.onError(t)
                        }

                        // This runs after a successful onNext as well, so finishLoad is called a
                        // second time.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.depositing)

        findViewById<TextView>(R.id.header_corner).text = getString(R.string.my_order)
        findViewById<LinearLayout>(R.id.header_right).setOnClickListener {
            ARouter.getInstance()
                .build("/PAGE/buy/home")
                .withInt("KEY_TYPE", -1)
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        findViewById<TextView>(R.id.deposit_agreement).setOnClickListener {
            ARouter.getInstance()
                .build("/PAGE/base/web")
                .withString("KEY_URL", "https://docs.example/agreements/depositAgreement.html")
                .navigation()
        }


        val recycler = findViewById<RecyclerView>(R.id.deposit_recycler)
        // Three cells per row.
        recycler.layoutManager = GridLayoutManager(activity, 3)
        mAdapter.bindToRecyclerView(findViewById(R.id.deposit_recycler))

        // 空视图
        val emptyView = EmptyView(activity)
        emptyView.setImage(R.mipmap.ic_default_commodity)
        emptyView.setMsg(getString(R.string.no_depositing))
        // Shown by the adapter while mList is empty, for example after a first page that returned
        // no rows.
        mAdapter.emptyView = emptyView
        mAdapter.setOnItemClickListener(this)

        // 刷新数据
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Load-more passes false to loadPage, while refresh passes true.
                    page.loadPage(false)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page.loadPage(true)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reloads with true on every resume, including the first display and coming back from the
        // detail page.
        page.loadPage(true)
    }

    /**
     * position indexes mList directly, which is valid because the adapter was constructed on that
     * same list.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        ARouter.getInstance()
            .build("/PAGE/order/detail")
            .withString("KEY_ID", mList[position].id)
            .navigation(activity, LoginNavigationCallbackImpl())
    }

    /**
     * Supplies the layout resource for this screen.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.deposit_center_activity
    }
}
