/*
 * Shows a paged list of records for one target id in a fixed-height bottom sheet, loading pages
 * from the product service as the user pulls to refresh or scrolls for more. The id comes from the
 * fragment arguments in onCreate, and the sheet dismisses itself when the id is missing.
 * onViewCreated wires the list and refresh layout, then requests the first page. The page object
 * builds each request, and its subscriber fills the shared list, notifies the adapter and ends the
 * refresh layout's loading state. Every subscription goes into one CompositeDisposable, which is
 * cleared when the view is destroyed.
 */
package com.dralania.mokeng.module.product

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.RechargeRecord
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.mine.adapter.LuckyRecordAdapter1
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class BountyMKRecordDialog : BottomSheetDialogFragment(), OnRefreshLoadMoreListener {
    private var targetId: String? = null
    private var errorHandler: RxErrorHandler? = null
    private var repositoryManager: IRepositoryManager? = null
    private val disposables = CompositeDisposable()
    /**
     * The adapter holds this same list instance, so each change to it here must be followed by an
     * adapter notification.
     */
    private val mList by lazy { mutableListOf<RechargeRecord>() }
    private val mAdapter by lazy { LuckyRecordAdapter1(mList) }
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>().apply {
                    this["pageNumber"] = pageNumber
                    this["pageSize"] = size
                    // A blank id such as "  " gets past the null-or-empty check in onCreate but is
                    // left out of the request map.
                    if (targetId?.isNotBlank() == true) {
                        this["targetId"] = targetId!!
                    }
                }
                // The `!!` depends on onCreate having set repositoryManager, which happens only
                // when a non-empty id was supplied.
                repositoryManager!!.obtainRetrofitService(ProductService::class.java).luckRecord1(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe(object : ErrorHandleSubscriber<List<RechargeRecord>>(errorHandler) {
                        override fun onNext(data: List<RechargeRecord>) {
                            // A first-page load replaces the list, while later pages are appended
                            // after the existing items.
                            if (isFirstPage) {
                                mList.clear()
                            }
                            mList.addAll(data)
                            mAdapter.notifyInserted(data.size)
                            // Fewer items than the page size marks the list as complete: with a
                            // page size of 20 and 12 items returned, no further load-more is
                            // offered.
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(complete = data.size < pageSize)
                            page.finishLoad(data.isNotEmpty())
                        }

                        // Loading stops without marking the list complete, so the user can retry,
                        // and the base subscriber then passes the error to the shared
                        // RxErrorHandler.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(complete = false)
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

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written by newInstance.
        targetId = arguments?.getString("KEY_ID")
        // On this early return the error handler and repository are never set, so
        // repositoryManager stays null.
        if (targetId.isNullOrEmpty()) {
            showToast(R.string.no_useful_info)
            dismiss()
            return
        }
        errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        repositoryManager = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bounty_mk_record_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.mk_record_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        // The adapter shows this layout while the list has no records.
        mAdapter.emptyView = View.inflate(activity, R.layout.bounty_item_right_empty1, null)
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        // This pairs with the early return in onCreate, so no request is made when setup was
        // skipped.
        if (repositoryManager == null) return
        // Passing true asks for the first page; onLoadMore passes false to fetch the next one.
        page.loadPage(true)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onDestroyView() {
        // Clearing happens before the view is torn down, so a late response is dropped instead of
        // calling requireView on a missing view.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        errorHandler = null
        repositoryManager = null
    }

    companion object {

        /**
         * Stores the id under the same key that onCreate reads.
         */
        fun newInstance(targetId: String): BountyMKRecordDialog {
            return BountyMKRecordDialog().apply {
                arguments = bundleOf(
                    "KEY_ID" to targetId,
                )
            }
        }
    }
}
