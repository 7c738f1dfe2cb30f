/*
 * Shows a paged list of HotSell items for one rank type, which is read from the fragment arguments
 * and filtered by one of six state tabs. Tapping a tab, pulling to refresh and loading more all go
 * through `page`. Its `load` builds a query from `currentType` and `currentState` and calls
 * `ProductService.hotSell`. Results are tagged with the rank type, then either replace or extend
 * `mData`, which the adapter displays. Item taps open a different screen depending on the item's
 * `type`. Build instances with `newInstance` so that `KEY_TYPE` is present.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.HotSell
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.main.adapter.ProtoRankAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.proto_rank_fragment_reserve.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class ProtoRankReserveFragment : MySupportFragment<IPresenter>(), View.OnClickListener, OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Index of the selected tab in `stateList` (0 to 5), sent unchanged as the "state" query
     * value.
     */
    private var currentState = 0
    /**
     * Rank type from the `KEY_TYPE` argument; it is sent as "type", copied into each item's
     * `type1`, and type 3 hides the state tabs.
     */
    private var currentType = 0

    /**
     * The same list instance is handed to the adapter, so updates are made in place and followed
     * by `notifyDataSetChanged`.
     */
    internal val mData: MutableList<HotSell> by lazy { mutableListOf<HotSell>() }

    /**
     * Matches tabs by view id, so exactly the tapped tab is selected; for example, tapping
     * `tangram_state_manghe` sets `currentState` to 3 and reloads with `loadPage(true)`.
     */
    override fun onClick(v: View) {
        stateList.forEachIndexed { index, view ->
            if (view.id == v.id) {
                currentState = index
                view.isSelected = true
            } else {
                view.isSelected = false
            }
        }
        page.loadPage(true)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.proto_rank_fragment_reserve, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Missing arguments or a missing key both give type 0.
        currentType = arguments?.getInt("KEY_TYPE") ?: 0
        // The state filter is not offered for type 3
        tangram_state_layout.visibility = if (currentType == 3) View.GONE else View.VISIBLE
        hotsell_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(hotsell_recycler)
        // `activity!!` throws if the fragment is not attached when `initData` runs.
        mAdapter.setEmptyView(EmptyView(activity!!).apply { setMsg(getString(R.string.here_is_empty)) })
        mAdapter.onItemClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        // Selecting tab 0 here matches the initial `currentState` of 0, so the first request
        // agrees with the highlighted tab.
        stateList[0].isSelected = true
        stateList.forEach { it.setOnClickListener(this) }
        page.loadPage(true)
    }

    internal val mAdapter: ProtoRankAdapter by lazy { ProtoRankAdapter(mData) }

    /**
     * Array order defines the state codes: the position of a tab is the value sent as "state".
     */
    private val stateList: Array<TextView> by lazy {
        arrayOf(
            tangram_state_all,
            tangram_state_diaoxiang,
            tangram_state_shouban,
            tangram_state_manghe,
            tangram_state_chaowan,
            tangram_state_yifanshang
        )
    }

    /**
     * Lazily created paging object; refresh and tab changes call `loadPage(true)`, load-more calls
     * `loadPage(false)`.
     */
    internal val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val mMap = hashMapOf<String, Any>(
                    "pageNumber" to pageNumber,
                    "pageSize" to size,
                    "type" to currentType,
                    "state" to currentState
                )
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .hotSell(mMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .map {
                        // Tag each item with the rank type it was loaded for
                        it.forEach {
                            // Stamps the rank type that was active when the request was built, so
                            // items keep it even after the list is reloaded for another type.
                            it.type1 = currentType
                        }
                        it
                    }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoRankReserveFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<HotSell>>(errorHandler) {
                        override fun onNext(hotsell: List<HotSell>) {
                            // The first page replaces the list and later pages append to it.
                            if (isFirstPage) {
                                mData.clear()
                            }
                            mData.addAll(hotsell)
                            mAdapter.notifyDataSetChanged()
                            // Looks the layout up through `view?` so nothing runs once the view is
                            // gone; the flag is true when fewer items than `pageSize` came back,
                            // e.g. 7 items for a page size of 10.
                            view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(hotsell.size < pageSize)
                            finishLoad(hotsell.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // On failure the page is reported as not loaded and the refresh layout
                            // is told there may be more, before the shared error handler runs.
                            finishLoad(false)
                            view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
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

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // This check is true only for a null item, which shows a toast instead of navigating.
        if (adapter.getItem(position) == null && adapter.getItem(position) !is HotSell) {
            showToast(R.string.date_error)
            return
        }
        val innerData = adapter.getItem(position) as HotSell
        // Types 6 and 3 go to `jumpLuck`; every other type goes to `jumpRouter` with the item id.
        if (innerData.type == 6 || innerData.type == 3) {
            PageUtils.jumpLuck(activity, innerData.id)
        } else {
            PageUtils.jumpRouter(activity, 0, innerData.id, null, 14)
        }
    }

    companion object {
        /**
         * Puts the rank type under `KEY_TYPE`, the key that `initData` reads.
         */
        fun newInstance(currentType: Int): ProtoRankReserveFragment = ProtoRankReserveFragment().apply {
            arguments = bundleOf("KEY_TYPE" to currentType)
        }
    }
}
