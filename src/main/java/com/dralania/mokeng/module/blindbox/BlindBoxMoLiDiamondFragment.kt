/*
 * Shows blind-box cabinet items in a three-column grid and lets the user select items one at a
 * time or all at once. A running count and recoverDiamond total appear in the footer, and the
 * button opens a recovery dialog with the selection. Items are fetched page by page through a
 * Page1 subclass that sends the arguments' type and roleType to the order service. Results go into
 * mList, which the adapter renders directly. updateBtn keeps selectAll and the footer text in step
 * after each load, tap and toggle, and a "TAG_BlindBox" event reloads from the first page.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.blindbox_diamond_fragment.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.math.BigDecimal
import org.simple.eventbus.Subscriber

class BlindBoxMoLiDiamondFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    /**
     * mList is the list the adapter renders, so every change to it is followed by a notify call to
     * keep the grid in sync.
     */
    private val mList by lazy { mutableListOf<BlindBoxCabinet>() }
    private val mAdapter by lazy { BlindBoxDealAdapter(mList, true) }
    /**
     * Tracks whether every item is selected; the all button flips it, and updateBtn(true)
     * recomputes it from the items.
     */
    private var selectAll = false
    /**
     * These defaults are sent as request parameters and are replaced in initData from the fragment
     * arguments.
     */
    private var type = 12
    private var roleType = 0

    companion object {
        /**
         * Stores type and roleType under KEY_TYPE and KEY_ATTACH, the keys initData reads back.
         */
        fun newInstance(type: Int, roleType: Int): BlindBoxMoLiDiamondFragment {
            val fragment = BlindBoxMoLiDiamondFragment()
            val bundle = bundleOf(
                "KEY_TYPE" to type,
                "KEY_ATTACH" to roleType
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.blindbox_diamond_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The fallback applies only when arguments is null; a Bundle without the key makes getInt
        // return 0, not 12.
        type = arguments?.getInt("KEY_TYPE") ?: 12
        roleType = arguments?.getInt("KEY_ATTACH") ?: 0
        blindbox_deal_all.setOnClickListener {
            // Every item is set to the opposite of the current flag before the flag flips, so
            // mixed selections all become selected from false or all cleared from true.
            mList.forEach { it.isSelect = !selectAll }
            mAdapter.notifyDataSetChanged()
            selectAll = !selectAll
            GlideArms.with(activity!!)
                .load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor)
                .into(blindbox_deal_image)
            // Called without true, so only the footer text is rewritten and the flag just set is
            // left alone.
            updateBtn()
        }
        blindbox_deal_btn.setOnClickListener {
            // Collects the selected items in list order; an empty selection is still passed to the
            // dialog.
            val selList = mutableListOf<BlindBoxCabinet>()
            mList.forEach {
                if (it.isSelect)
                    selList.add(it)
            }
            BlindBoxRecoveryTipsDialog.newInstance(selList,1).show(childFragmentManager, "Dialog_BlindBox_Recovery_Tips")
        }
        blindbox_deal_recycler.layoutManager = GridLayoutManager(activity, 3)
        mAdapter.setType(3)
        mAdapter.setEmptyView(EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_commodity)
            setMsg(getString(R.string.no_dispose_product))
        })
        mAdapter.bindToRecyclerView(blindbox_deal_recycler)
        mAdapter.onItemClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page.loadPage(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page.loadPage(false)
            }
        })
        updateBtn()
        // The first load and each refresh request the first page, while load-more asks for the
        // next one.
        page.loadPage(true)
    }

    /**
     * Lazy, so the page object and its pageSize of 100 are built on the first loadPage call, after
     * initData has set type and roleType.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["type"] = type
                map["roleType"] = roleType
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                    .orderBoxMoLiRecover(map)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle<List<BlindBoxCabinet>>(this@BlindBoxMoLiDiamondFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<BlindBoxCabinet>>(errorHandler) {
                        override fun onNext(infoList: List<BlindBoxCabinet>) {
                            // On the first page the old items are cleared before appending, so a
                            // refresh replaces the list while later pages extend it.
                            if (isFirstPage())
                                mList.clear()
                            mList.addAll(infoList)
                            notifyInserted(mAdapter, infoList.size)
                            updateBtn(true)
                            // Passes true when fewer than pageSize items arrived, for example 40
                            // of 100.
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(infoList.size < pageSize)
                            page.finishLoad(infoList.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // On failure the page and refresh layout are finished with false
                            // before the error handler reports the error.
                            page.finishLoad(false)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }.apply {
            pageSize = 100
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null item or an item that is not a BlindBoxCabinet gives a toast and leaves the
        // selection unchanged.
        if (adapter.getItem(position) == null ||
            adapter is BaseQuickAdapter<*, *> && adapter.getItem(position) !is BlindBoxCabinet
        )
            return showToast(R.string.date_error)
        val data = adapter.getItem(position) as BlindBoxCabinet
        data.isSelect = !data.isSelect
        mAdapter.notifyItemChanged(position, 100)
        updateBtn(true)
    }

    /**
     * Counts the selected items and sums their recoverDiamond. With updateBtn true, selectAll ends
     * up true only if no item is unselected, and the icon is redrawn. Example: items 1.5 and 2
     * selected plus one unselected give 2 items, a total of 3.5, and selectAll false. An empty
     * list shows zero and leaves selectAll untouched.
     */
    private fun updateBtn(updateBtn: Boolean = false) {
        var num = 0
        var diamonds = 0.toBigDecimal()
        if (mList.size > 0) {
            if (updateBtn)
                selectAll = true
            mList.forEach {
                if (it.isSelect) {
                    ++num
                    // Going through the string form into BigDecimal keeps decimal sums exact, so
                    // 0.1 plus 0.2 gives 0.3.
                    diamonds += it.recoverDiamond.toString().toBigDecimal()
                } else if (updateBtn)
                    selectAll = false
            }
            if (updateBtn) {
                GlideArms.with(activity!!)
                    .load(if (selectAll) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor)
                    .into(blindbox_deal_image)
            }
        }
        blindbox_deal_text.text = "已选" + num + "件" + "共计 ${diamonds.toString().removeZero()}元宝"
    }

    //回收后刷新列表并重置选中状态
    @Subscriber(tag = "TAG_BlindBox")
    fun recovery(event: BlindBoxEvent) {
        // The reload runs asynchronously, and its onNext later calls updateBtn(true) on the fresh
        // list. Meanwhile the flag, icon and text are reset here directly.
        page.loadPage(true)
        if (selectAll) {
            selectAll = false
            GlideArms.with(activity!!)
                .load(R.mipmap.ic_sel_nor)
                .into(blindbox_deal_image)
        }
        blindbox_deal_text.text = "已选0件共计 0元宝"
    }
}
