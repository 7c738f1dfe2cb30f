/*
 * Shows one kind of blind box cabinet, chosen by the integer `type` passed in the arguments, as a
 * paged three-column grid whose items open a product page when tapped. `initData` reads `type` and
 * uses it to set up the adapter, the empty view and which bottom buttons are visible. Loading goes
 * through the `Page1` subclass, which calls `OrderService.orderBoxCabinet` 21 items at a time. The
 * first load, pull-to-refresh and an event bus message reload from the first page, and scrolling
 * to the end loads the next page. The bottom buttons route through ARouter with a login callback,
 * and most of them refuse to navigate while the list is empty.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.blindbox.adapter.BlindBoxDealAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.FontTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

class BlindBoxCabinetFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener,
    OnRefreshLoadMoreListener {
    /**
     * Stays 0 until `initData` copies it from the arguments, and it must be set before `mAdapter`
     * is first read.
     */
    internal var type = 0
    private val mList by lazy { mutableListOf<BlindBoxCabinet>() }
    /**
     * Because of `lazy`, the second argument is fixed when the adapter is first read, which is in
     * `initData` after `type` is assigned. It is true only for types 1 and 3, and later changes to
     * `type` do not affect it.
     */
    private val mAdapter by lazy { BlindBoxDealAdapter(mList, type == 3 || type == 1) }

    private val page: Page1 by lazy {
        object : Page1() {
            /**
             * Sends the page number, the page size and the fragment's current `type` as the
             * request body.
             */
            override fun load(pageNumber: Int, size: Int) {
                val map = hashMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["type"] = type
                // The request runs on the IO scheduler, and results arrive on the main thread so
                // the list and adapter change there. The lifecycle binding ties the subscription
                // to this fragment.
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                    .orderBoxCabinet(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@BlindBoxCabinetFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<BlindBoxCabinet>>(errorHandler) {
                        override fun onNext(blindBoxCabinets: List<BlindBoxCabinet>) {
                            // A first-page response replaces the list, and any later page is
                            // appended to it.
                            if (isFirstPage()) mList.clear()
                            mList.addAll(blindBoxCabinets)
                            mAdapter.notifyInserted(blindBoxCabinets.size)
                            // Passes true when the batch is shorter than the page size, for
                            // example 15 items against 21.
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply { hideLoading(blindBoxCabinets.size < pageSize) }
                            // An empty batch counts as a failed load, so the pager receives false.
                            this@BlindBoxCabinetFragment.page.finishLoad(blindBoxCabinets.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            this@BlindBoxCabinetFragment.page.finishLoad(false)
                            // Passes false here, unlike a short batch.
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply { hideLoading(false) }
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            this@BlindBoxCabinetFragment.page.finishLoad()
                        }
                    })
            }
        }.apply { setPageSize(21) }
    }

    companion object {
        /**
         * The type stored under `KEY_TYPE` is read back in `initData`.
         */
        fun newInstance(type: Int): BlindBoxCabinetFragment {
            return BlindBoxCabinetFragment().apply { arguments = bundleOf("KEY_TYPE" to type) }
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.blindbox_cabinet_activity, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing argument falls back to 0, which gets the default empty message, the `-1`
        // adapter type and the default button set.
        type = arguments?.getInt("KEY_TYPE") ?: 0
        requireView().findViewById<RecyclerView>(R.id.blindbox_cabinet_recycler).apply {
            // With three columns, a page of 21 fills seven rows.
            layoutManager = GridLayoutManager(activity, 3)
        }
        requireView().findViewById<RecyclerView>(R.id.blindbox_cabinet_recycler).apply {
            val emptyView = EmptyView(context)
            emptyView.setImage(R.mipmap.ic_default_commodity)
            emptyView.setMsg(getString(if (type == 1) R.string.no_reclaimed_product else R.string.cabinet_empty))
            mAdapter.apply {
                // Maps cabinet type 5 to adapter type 4 and type 1 to 2, and every other type to
                // -1.
                setType(
                    if (this@BlindBoxCabinetFragment.type == 5) 4
                    else if (this@BlindBoxCabinetFragment.type == 1) 2
                    else -1
                )
                setEmptyView(emptyView)
                bindToRecyclerView(findViewById(R.id.blindbox_cabinet_recycler))
                setOnItemClickListener(this@BlindBoxCabinetFragment)
            }
        }
        // Type 1 hides the whole bottom bar. Type 3 shows recovery, transfer and diamond. Type 5
        // shows only diamond. Type 2 shows neither recovery nor transfer nor diamond. Any other
        // type shows only recovery.
        requireView().findViewById<LinearLayout>(R.id.blindbox_cabinet_bottom).apply {
            visibility = if (type == 1) View.GONE else View.VISIBLE
        }
        requireView().findViewById<FontTextView>(R.id.blindbox_cabinet_recovery).apply {
            visibility = if (type == 2 || type == 5) View.GONE else View.VISIBLE
        }
        requireView().findViewById<FontTextView>(R.id.blindbox_cabinet_trans).apply {
            visibility = if (type == 3) View.VISIBLE else View.GONE
        }
        requireView().findViewById<FontTextView>(R.id.blindbox_cabinet_diamond).apply {
            visibility = if (type == 3 || type == 5) View.VISIBLE else View.GONE
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this@BlindBoxCabinetFragment)

        requireView().findViewById<FontTextView>(R.id.blindbox_cabinet_recovery).setOnClickListener {
            // Recovery, transfer and deliver all stop here with a toast while the loaded list is
            // empty, but the diamond button does not check.
            if (mList.size == 0) {
                showToast(getString(R.string.no_dispose_product_in_cabinet))
                return@setOnClickListener
            }
            ARouter.getInstance().build("/PAGE/blindBox/deal/moli")
                .navigation(context, LoginNavigationCallbackImpl())
        }
        requireView().findViewById<FontTextView>(R.id.blindbox_cabinet_diamond).setOnClickListener {
            // Passes 3 for cabinet type 5 and 1 for every other type.
            ARouter.getInstance().build("/PAGE/blindBox/deal/moli/diamond")
                .withInt("KEY_TYPE", if (type == 5) 3 else 1)
                .navigation(context, LoginNavigationCallbackImpl())
        }
        requireView().findViewById<FontTextView>(R.id.blindbox_cabinet_trans).setOnClickListener {
            if (mList.size == 0) {
                showToast(getString(R.string.no_dispose_product_in_cabinet))
                return@setOnClickListener
            }
            ARouter.getInstance().build("/PAGE/blindBox/trans")
                .navigation(context, LoginNavigationCallbackImpl())
        }
        requireView().findViewById<FontTextView>(R.id.blindbox_cabinet_deliver).setOnClickListener {
            if (mList.size == 0) {
                showToast(getString(R.string.no_dispose_product_in_cabinet))
                return@setOnClickListener
            }
            // Maps cabinet type 5 to 5, type 2 to 1 and type 3 to 2, and all other types to 0.
            ARouter.getInstance().build("/PAGE/blindBox/deal")
                .withInt("KEY_ATTACH", if (type == 5) 5 else if (type == 2) 1 else if (type == 3) 2 else 0)
                .navigation(context, LoginNavigationCallbackImpl())
        }

    }

    /**
     * The first fetch waits for the fragment's lazy-load callback instead of running in
     * `initData`.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        page.loadPage(true)
    }


    /**
     * Continues from the pager's current position instead of resetting to the first page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Items that are not `BlindBoxCabinet` show a data error toast, and items without a
        // `protoId` are ignored.
        if (adapter.getItem(position) is BlindBoxCabinet) {
            if ((adapter.getItem(position) as BlindBoxCabinet).protoId.isNullOrEmpty()) return
            PageUtils.productJumpCheck(activity, (adapter.getItem(position) as BlindBoxCabinet).protoId)
        } else {
            showToast(R.string.date_error)
        }
    }

    /**
     * Any string posted with tag "123" reloads the first page, and the string itself is not used.
     */
    @Subscriber(tag = "123")
    fun event(str: String) {
        page.loadPage(true)
    }
}
