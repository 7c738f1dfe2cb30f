/*
 * Shows a backpack screen with two tabs that share one refresh layout: a paged two-column
 * staggered grid of products, and a three-column grid of frames with a bottom panel for the frame
 * that is currently chosen. currentPosition picks the tab, and updateIndicator swaps the visible
 * list and panel to match. mFrame is shared by request, onItemClick, the panel button and
 * updateUI, and updateUI redraws the panel from it. lazyLoadData starts both downloads. setData
 * can supply museumUrl, which the museum button opens only while the chosen frame is worn.
 */
package com.dralania.mokeng.module.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.BackpackEvent
import com.dralania.mokeng.app.data.entity.newversion.Frame
import com.dralania.mokeng.app.data.entity.newversion.MuseumProduct
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.mine.adapter.BackpackModelAdapter
import com.dralania.mokeng.module.mine.adapter.SkinAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.EmptyView1
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.backpack_fragment_layout.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus

import com.jess.arms.mvp.IPresenter

/**
 * 背包：模型与角色列表
 */
class BackpackModelFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Frame shown in the bottom panel. It is null until the frame list arrives or an item is
     * tapped, and while it is null the panel button and updateUI do nothing.
     */
    var mFrame: Frame? = null
    /**
     * Set only when setData receives a String. It is read by the museum button and by updateUI.
     */
    private var museumUrl: String? = null
    /**
     * Active tab index: 0 for the product grid, 1 for the frame grid. No other value is ever
     * assigned.
     */
    private var currentPosition = 0
    private val mList0 by lazy { ArrayList<MuseumProduct>() }
    private val mAdapter0 by lazy { BackpackModelAdapter(mList0) }
    /**
     * Pager for the product grid. load is called with a page number and size, and each batch is
     * appended to mList0.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .diamondProductList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { result -> result.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@BackpackModelFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<MuseumProduct>>(errorHandler) {
                        override fun onNext(list: List<MuseumProduct>) {
                            // A first-page load, such as a pull-to-refresh, replaces the list
                            // instead of appending to it.
                            if (isFirstPage()) {
                                mList0.clear()
                            }
                            mList0.addAll(list)
                            // Tells the adapter how many rows this batch added.
                            mAdapter0.notifyInserted(list.size)

                            // Passes whether the batch was shorter than the page size. For
                            // example, 12 items with a pageSize of 20 passes true.
                            swipeRefresh?.hideLoading(list.size < pageSize)
                            // Reports whether any items arrived in this batch.
                            page.finishLoad(list.isNotEmpty())
                        }

                        // Resets the pager and the refresh layout before the error handler deals
                        // with the error.
                        override fun onError(e: Throwable) {
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(e)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    private val mList1 by lazy { ArrayList<Frame>() }
    private val mAdapter1 by lazy { SkinAdapter(mList1) }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.backpack_fragment_layout, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Tab labels: 模型 is tab 0 and 角色 is tab 1.
        backpack_layout_indicator0.text = "模型"
        backpack_layout_indicator1.text = "角色"
        // Tapping the tab that is already active does nothing. Only a real switch re-runs
        // updateIndicator.
        backpack_layout_indicator0.setOnClickListener {
            if (currentPosition == 1) {
                currentPosition = 0
                updateIndicator()
            }
        }
        backpack_layout_indicator1.setOnClickListener {
            if (currentPosition == 0) {
                currentPosition = 1
                updateIndicator()
            }
        }

        // The action depends on the chosen frame: nothing if it is worn, a wear request if it is
        // owned, and otherwise a purchase confirmation.
        coin_bottom_frame_btn.setOnClickListener {
            mFrame?.run {
                if (isWear == 1) return@setOnClickListener
                if (isGet == 1) {
                    // Asks the server to wear the owned frame.
                    repositoryManager.obtainRetrofitService(CommonService::class.java)
                        .frameWear(this.id, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxLifecycleUtils.bindToLifecycle(this@BackpackModelFragment))
                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                            override fun onNext(t: Any) {
                                super.onNext(t)
                                // After success, the panel shows the frame as worn. In mList1,
                                // only the entry with the same id keeps isWear set to 1.
                                isWear = 1
                                updateUI()
                                for (item in mList1) {
                                    item.isWear = if (item.id == this@run.id) 1 else 0
                                }
                            }
                        })
                } else {
                    // The confirmation text includes the price formatted through removeZero, and
                    // the purchase is sent only after the user confirms.
                    MessageDialog.Builder(activity)
                        .setTitle("确认支付")
                        .setMessage("花费${price?.removeZero()}钻石购买该角色\n购买后不可退换，是否确认？")
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                repositoryManager.obtainRetrofitService(CommonService::class.java)
                                    .frameBuy(this@run.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BackpackModelFragment))
                                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                        override fun onNext(t: Any) {
                                            // After a purchase, marks the chosen frame as owned
                                            // and redraws the panel. It also updates the matching
                                            // list row and posts a BackpackEvent through EventBus.
                                            isGet = 1
                                            updateUI()
                                            mList1.forEachIndexed { index, frame ->
                                                if (frame.id == this@run.id) {
                                                    frame.isGet = 1
                                                    mAdapter1.notifyItemChanged(index)
                                                    return@forEachIndexed
                                                }
                                            }
                                            EventBus.getDefault().post(BackpackEvent())
                                        }
                                    })
                            }
                        }).show()
                }
            }
        }
        // Opens the full-screen web page with museumUrl. Nothing happens if the URL is null.
        museum_btn.setOnClickListener {
            museumUrl?.run {
                ARouter.getInstance()
                    .build("/PAGE/base/web/full")
                    .withString("KEY_URL", this)
                    .navigation()
            }
        }

        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE stops the staggered layout from moving items between columns after
        // scrolling.
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView0.layoutManager = manager
        recyclerView0.addItemDecoration(GridSpacingItemDecoration3(dp2px(8), dp2px(8)))
        recyclerView0.setHasFixedSize(true)
        recyclerView0.itemAnimator = null
        // When scrolling stops with item 1 as the first fully visible item in either column, the
        // spacing decoration is recomputed. For example, positions [1, 2] trigger it, and [3, 4]
        // do not.
        recyclerView0.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val positions = IntArray(2)
                manager.findFirstCompletelyVisibleItemPositions(positions)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 || positions[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }
        })
        mAdapter0.bindToRecyclerView(recyclerView0)
        // activity!! throws if the fragment is not attached when this runs.
        val emptyView0 = EmptyView(activity!!)
        emptyView0.setImage(R.mipmap.ic_default_order_form)
        mAdapter0.emptyView = emptyView0
        // Opens the purchase page for the tapped product. The navigation goes through the login
        // callback.
        mAdapter0.setOnItemClickListener { _, _, position ->
            ARouter.getInstance()
                .build("/PAGE/museum/store/buy")
                .withObject("KEY_OBJECT", mList0[position])
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        // Refresh reloads from the first page, and load-more asks for the next page.
        swipeRefresh.setOnRefreshListener { page.loadPage(true) }
        swipeRefresh.setOnLoadMoreListener { page.loadPage(false) }

        recyclerView1.layoutManager = GridLayoutManager(activity, 3)
        // The count check stops a second spacing decoration from being stacked onto the same
        // RecyclerView.
        if (recyclerView1.itemDecorationCount == 0) recyclerView1.addItemDecoration(GridSpacingItemDecoration(3, dp2px(12), false))
        mAdapter1.bindToRecyclerView(recyclerView1)
        val emptyView1 = EmptyView1(activity!!)
        emptyView1.setMsg(getString(R.string.here_is_empty))
        mAdapter1.emptyView = emptyView1
        // Frame taps are handled by this fragment's onItemClick.
        mAdapter1.onItemClickListener = this

        // Applies the initial tab, 0, so the product grid shows first and the frame panel is
        // hidden.
        updateIndicator()
    }

    /**
     * Refresh and load-more work only on the product tab, because the frame list has no paging.
     */
    fun updateIndicator() {
        backpack_layout_indicator0.isSelected = currentPosition == 0
        backpack_layout_indicator1.isSelected = currentPosition == 1
        recyclerView0.visibility = if (currentPosition == 0) View.VISIBLE else View.GONE
        recyclerView1.visibility = if (currentPosition == 1) View.VISIBLE else View.GONE
        coin_bottom_frame_layout.visibility = if (currentPosition == 1) View.VISIBLE else View.GONE

        swipeRefresh.setEnableRefresh(currentPosition == 0)
        swipeRefresh.setEnableLoadMore(currentPosition == 0)
        swipeRefresh?.hideLoading(false)
    }

    /**
     * A non-String value is passed to the superclass but leaves museumUrl unchanged.
     */
    override fun setData(data: Any?) {
        super.setData(data)
        if (data is String) {
            museumUrl = data
        }
    }

    /**
     * Both lists are requested at once, whichever tab is showing.
     */
    override fun lazyLoadData() {
        page.loadPage(true)
        request()
    }

    /**
     * Loads the frame list, picks the frame to show, and fills the frame grid.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .skinList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { result -> result.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<Frame>>(errorHandler) {
                // The condition groups as isWear == 1 || (isGet == 1 && mFrame == null). For
                // frames [A owned, B worn, C owned], A is picked first and then replaced by worn
                // B. C is skipped because mFrame is already set, so i ends at 1. If mFrame was set
                // before this call, only a worn frame replaces it.
                override fun onNext(frameList: List<Frame>) {
                    var i = 0
                    frameList.forEachIndexed { index, frame ->
                        if (frame.isWear == 1 || frame.isGet == 1 && mFrame == null) {
                            mFrame = frame
                            i = index
                        }
                    }
                    // Falls back to the first frame when none is worn or owned. mFrame stays null
                    // for an empty list.
                    if (mFrame == null) mFrame = frameList.firstOrNull()
                    // Only the frame whose id matches mFrame is marked as selected.
                    frameList.forEach { it.selected = it.id == mFrame?.id }
                    // Replaces the list contents instead of appending, so a repeated request does
                    // not duplicate rows.
                    mList1.clear()
                    mList1.addAll(frameList)
                    mAdapter1.notifyInserted(frameList.size)
                    //滚动到选中的位置
                    recyclerView1.scrollToPosition(i)
                    updateUI()
                }
            })
    }

    /**
     * Selects only the tapped index and makes that frame the panel's frame. The whole grid is then
     * redrawn so the old selection mark is cleared.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mList1.forEachIndexed { index, frame ->
            frame.selected = index == position
            if (frame.selected) {
                mFrame = frame
                updateUI()
            }
        }
        mAdapter1.notifyDataSetChanged()
    }

    /**
     * Draws the panel in one of three states: worn (grey button, museum button possible), owned
     * (use button), or not owned (price shown and buy button).
     */
    private fun updateUI() {
        mFrame?.run {
            // The frame's showImg is reloaded into the avatar on every call.
            GlideArms.with(activity!!)
                .load(showImg)
                .into(coin_bottom_frame_avatar)
            if (isWear == 1) {
                coin_bottom_frame_own.visibility = View.VISIBLE
                coin_bottom_frame_price_layout.visibility = View.GONE
                coin_bottom_frame_btn.text = "正在使用"
                coin_bottom_frame_btn.setBackgroundResource(R.drawable.shape_c_979797_22)
                // The museum button shows only when the URL is non-empty, and only in the worn
                // state.
                museum_btn.visibility = if (museumUrl?.isNotEmpty() == true) View.VISIBLE else View.GONE
            } else {
                if (isGet == 1) {
                    coin_bottom_frame_own.visibility = View.VISIBLE
                    coin_bottom_frame_price_layout.visibility = View.GONE
                    coin_bottom_frame_btn.text = "立即使用"
                    coin_bottom_frame_btn.setBackgroundResource(R.drawable.shape_c_dd1a1a_22)
                    museum_btn.visibility = View.GONE
                } else {
                    coin_bottom_frame_own.visibility = View.GONE
                    coin_bottom_frame_price_layout.visibility = View.VISIBLE
                    // Price text goes through removeZero, the same formatting the purchase dialog
                    // uses.
                    coin_bottom_frame_price.text = price?.removeZero()
                    coin_bottom_frame_btn.text = "立即购买"
                    coin_bottom_frame_btn.setBackgroundResource(R.drawable.shape_c_dd1a1a_22)
                    museum_btn.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments. museumUrl can only arrive later through setData.
         */
        fun newInstance(): BackpackModelFragment {
            return BackpackModelFragment()
        }
    }
}
