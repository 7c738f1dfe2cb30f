/*
 * Lists blind box cabinet items in a three-column grid, lets the user select items one at a time
 * or all at once, and shows the count and summed recover money of the selection. The page object
 * fetches items and fills mList, which the adapter renders. Each load, item tap and select-all
 * click ends in updateBtn, which recomputes the summary. The confirm button passes the selected
 * items to a recovery tips dialog, and a TAG_BlindBox event reloads the first page.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.page.IPage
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
import java.math.BigDecimal

class BlindBoxMoLiDealFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    companion object {
        fun newInstance() = BlindBoxMoLiDealFragment()
    }

    /**
     * True when every item is selected. The select-all button flips it, updateBtn(true) recomputes
     * it and recovery resets it.
     */
    private var selectAll = false

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.blindbox_deal_fragment, container, false)

    /**
     * The adapter is given mList, so the grid is updated by changing mList and then notifying the
     * adapter.
     */
    private val mAdapter by lazy { BlindBoxDealAdapter(mList, true) }

    private val mList by lazy { mutableListOf<BlindBoxCabinet>() }

    /**
     * Requests up to 100 items per page with roleType 0. Results arrive on the main thread and the
     * request is bound to this fragment's lifecycle.
     */
    private val page: IPage by lazy {
        object : Page1() {
            init {
                pageSize = 100
            }

            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["roleType"] = 0
                repositoryManager.obtainRetrofitService(OrderService::class.java).orderBoxMoLiRecover(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle<List<BlindBoxCabinet>>(this@BlindBoxMoLiDealFragment as Lifecycleable))
                        .subscribe(object : ErrorHandleSubscriber<List<BlindBoxCabinet>>(errorHandler) {
                            override fun onNext(t: List<BlindBoxCabinet>) {
                                // A refresh replaces the list, while a later page appends to it.
                                if (isFirstPage()) {
                                    mList.clear()
                                }
                                mList.addAll(t)
                                mAdapter.notifyInserted(t.size)
                                // Passing true also recomputes the select-all flag and icon, since
                                // new items may be unselected.
                                updateBtn(true)

                                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply {
                                    // The second argument is true when fewer than pageSize items
                                    // came back, for example 40 items against a pageSize of 100.
                                    hideLoading(this, t.size < pageSize)
                                }

                                finishLoad(t.isNotEmpty())
                            }

                            // Ends the page load and the refresh layout's loading state, then
                            // super.onError hands the error to errorHandler.
                            override fun onError(t: Throwable) {
                                finishLoad(false)

                                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.apply {
                                    hideLoading(this, false)
                                }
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

    override fun initData(savedInstanceState: Bundle?) {

        // Sets every item to the opposite of the current flag and then flips the flag. With
        // selectAll false, each item becomes selected and selectAll becomes true.
        requireView().findViewById<LinearLayout>(R.id.blindbox_deal_all).setOnClickListener {
            mList.forEach {
                it.isSelect = !selectAll
            }
            mAdapter.notifyDataSetChanged()

            selectAll = !selectAll
            GlideArms.with(requireActivity()).load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor).into(requireView().findViewById<ImageView>(R.id.blindbox_deal_image))
            // Called without auto because the flag and icon were just set here.
            updateBtn()
        }
        // Collects the selected items in list order. The dialog opens even when none are selected.
        requireView().findViewById<LinearLayout>(R.id.blindbox_deal_btn).setOnClickListener {
            val mMoLiList = mutableListOf<BlindBoxCabinet>()
            mList.forEach { if (it.isSelect) mMoLiList.add(it) }
            BlindBoxRecoveryTipsDialog.newInstance(mMoLiList).show(childFragmentManager, "Dialog_BlindBox_Recovery_Tips")
        }

        requireView().findViewById<RecyclerView>(R.id.blindbox_deal_recycler).apply {
            layoutManager = GridLayoutManager(activity, 3)
        }
        mAdapter.setType(0)

        mAdapter.emptyView = EmptyView(requireActivity()).apply {
            setImage(R.mipmap.ic_default_commodity)
            setMsg(getString(R.string.no_dispose_product))
        }

        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.blindbox_deal_recycler))
        mAdapter.onItemClickListener = this

        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page.loadPage(true)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page.loadPage(false)
                }
            })
        }
        // Shows a zero summary before the first request returns.
        updateBtn()
        page.loadPage(true)
    }

    /**
     * Toggles one item's selection, redraws only that cell with a payload, then recomputes the
     * summary and select-all state. A null or non-cabinet item shows an error toast instead.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) != null && adapter.getItem(position) is BlindBoxCabinet) {
            (adapter.getItem(position) as BlindBoxCabinet).run {
                isSelect = !isSelect
                mAdapter.notifyItemChanged(position, 100)
                updateBtn(true)
            }
        } else showToast(this, R.string.date_error)
    }

    // Shows the selected count and total; with [auto], also syncs the select-all state and icon
    private fun updateBtn(auto: Boolean = false) {
        // Example with auto: three items, two of them selected with recover money 1.5 and 2, give
        // count 2, total 3.5 and selectAll false, because the unselected item clears the flag.
        var count = 0
        var total = BigDecimal.ZERO

        // On an empty list the flag and icon stay as they are, and the text shows zero items and a
        // zero total.
        if (mList.size > 0) {
            if (auto) selectAll = true
            mList.forEach {
                // Money is added through its string form, so BigDecimal sums exact decimals: 0.1
                // plus 0.2 gives 0.3.
                if (it.isSelect) {
                    count++
                    total = total.add(BigDecimal(it.getRecoverMoney().toString()))
                } else if (auto) selectAll = false
            }

            if (auto) GlideArms.with(requireActivity()).load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor).into(requireView().findViewById<ImageView>(R.id.blindbox_deal_image))
        }


        // The text is made visible on every call, which undoes the hiding done in recovery.
        requireView().findViewById<FontTextView>(R.id.blindbox_deal_text).apply {
            visibility = View.VISIBLE
            text = "已选" + count + "件共计 " + total.toString().removeZero() + "钻石"
        }
    }

    /**
     * Reloads the first page, clears select-all and hides the summary until the reload's onNext
     * shows it again.
     */
    @Subscriber(tag = "TAG_BlindBox")
    fun recovery(event: BlindBoxEvent) {
        page.loadPage(true)
        if (selectAll) {
            selectAll = false
            GlideArms.with(requireActivity()).load(R.mipmap.ic_sel_nor).into(requireView().findViewById<ImageView>(R.id.blindbox_deal_image))
        }

        requireView().findViewById<FontTextView>(R.id.blindbox_deal_text).visibility = View.GONE
    }
}
