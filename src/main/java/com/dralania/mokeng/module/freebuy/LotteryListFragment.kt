/*
 * Shows a paged, pull-to-refresh list of lotteries, using one endpoint for type 1 and another for
 * any other type. The type comes from the fragment arguments in initData, and only then does the
 * first page load start. Refresh and load-more both go through the Page1 object. Its load override
 * fetches a page, merges it into the shared list, and reports the result back to the page and to
 * the refresh layout. Tapping a row either fetches detail for a result screen or opens the lottery
 * home screen, depending on the row's state.
 */
package com.dralania.mokeng.module.freebuy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.Lottery
import com.dralania.mokeng.app.data.entity.newversion.LotteryDetail
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.SpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.freebuy.adapter.LotteryListAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class LotteryListFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener {

    /**
     * Holds the default of 1 until initData overwrites it from the "KEY_TYPE" argument.
     */
    private var type = 1
    /**
     * The adapter receives this list, so the page callback changes it in place and then notifies
     * the adapter.
     */
    private val mList : MutableList<Lottery> by lazy { ArrayList<Lottery>() }
    private val mAdapter: LotteryListAdapter by lazy { LotteryListAdapter(mList) }
    /**
     * loadPage(true) from refresh and loadPage(false) from load-more lead to load here with a page
     * number and size. isFirstPage and finishLoad come from the Page1 base.
     */
    private val page: IPage by lazy { object : Page1() {
        override fun load(pageNumber: Int, size: Int) {
            // The request body carries only the paging values.
            val obj: Map<String, Any> = HashMap<String, Any>().apply {
                put("pageNumber", pageNumber)
                put("pageSize", size)
            }
            // type 1 lists the user's own lotteries, any other type lists all of them
            (if (type == 1) {
                repositoryManager.obtainRetrofitService(ProductService::class.java).lotteryMy(obj)
            } else {
                repositoryManager.obtainRetrofitService(ProductService::class.java).lotteryAll(obj)
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this@LotteryListFragment))
                .subscribe(object : ErrorHandleSubscriber<List<Lottery>>(errorHandler) {
                    override fun onNext(lotteries: List<Lottery>) {
                        // A first page replaces the rows, while any later page is appended after
                        // them.
                        if (isFirstPage()) {
                            mList.clear()
                        }
                        mList.addAll(lotteries)
                        mAdapter.notifyDataSetChanged()
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.let {
                            // The flag is true when the page came back short, e.g. 7 items against
                            // a pageSize of 10.
                            hideLoading(it, lotteries.size < pageSize)
                        }
                        // An empty page is reported as an unsuccessful load.
                        page.finishLoad(lotteries.isNotEmpty())
                    }

                    override fun onError(t: Throwable) {
                        // Loading is ended and the refresh layout released before the base handler
                        // deals with the error.
                        page.finishLoad(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.let {
                            hideLoading(it, false)
                        }
                        super.onError(t)
                    }

                    // This runs after onNext on success, so loading is ended again.
                    override fun onComplete() {
                        super.onComplete()
                        page.finishLoad()
                    }
                })
        }
    } }

    companion object {
        /**
         * The type stored here under "KEY_TYPE" is the one initData reads back.
         */
        fun newInstance(type: Int) : LotteryListFragment {
            val args = bundleOf(
                "KEY_TYPE" to type
            )
            val fragment = LotteryListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.newproto_fragment_reserve, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Missing arguments or a missing key both fall back to 1.
        type = arguments?.getInt("KEY_TYPE", 1) ?: 1
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpacingItemDecoration(dp2px(12)))
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        // activity!! throws if the fragment is not attached when this runs.
        mAdapter.emptyView = EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(getString(R.string.here_is_empty))
        }
        mAdapter.setOnItemClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        // This runs last, so the type, the adapter and the listener are all in place before the
        // first request.
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more asks for the next page and appends its rows.
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh starts again from the first page, which clears the rows when it arrives.
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        // Rows that are not a Lottery, or positions with no item, are ignored.
        if (item is Lottery) {
            // State 2 fetches the detail behind a progress subscriber and opens the result screen
            // with it serialized under "KEY_OBJECT". That navigation is routed through
            // LoginNavigationCallbackImpl.
            if (item.state == 2) {
                repositoryManager.obtainRetrofitService(ProductService::class.java).lotteryDetail(item.id).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<LotteryDetail>(activity, errorHandler) {
                        override fun onNext(detail: LotteryDetail) {
                            super.onNext(detail)
                            ARouter.getInstance().build("/PAGE/lottery/result").withSerializable("KEY_OBJECT", detail).navigation(this@LotteryListFragment.activity, LoginNavigationCallbackImpl())
                        }
                    })
            } else {
                // Every other state opens the home screen with only the lottery id.
                ARouter.getInstance().build("/PAGE/lottery/home").withString("KEY_ID", item.id).navigation()
            }
        }
    }

}
