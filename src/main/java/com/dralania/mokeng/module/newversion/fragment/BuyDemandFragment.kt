/*
 * Shows a paged two-column grid of buy demands fetched from ProductService and narrowed by filters
 * the user sets. Every query parameter lives in one shared map: state from the three toggle
 * TextViews, sort from the popup, classifyIds and priceRange from the drawer event, and pageNumber
 * and pageSize from the page object. Each filter change writes into that map and then calls
 * page.loadPage(true), which sends the whole map and refills the list from the first page.
 * initData must run before lazyLoadData, because the toggle list and all view lookups need
 * requireView() to be available.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.DrawerEvent
import com.dralania.mokeng.app.event.TradingRefreshEvent
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.dialog.FilterDialog
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupFromTopGrid
import com.dralania.mokeng.widget.popup.PopupItemClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import razerdp.basepopup.BasePopupWindow

class BuyDemandFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener, PopupItemClickListener, OnRefreshLoadMoreListener,View.OnClickListener {
    companion object {
        fun newInstance(): BuyDemandFragment {
            return BuyDemandFragment()
        }
    }

    /**
     * Flips the selection of the toggle whose id matches the clicked view, then rebuilds the state
     * value from every selected toggle's tag, in list order. For example, with dx and cw selected
     * the builder holds "1,4," and state becomes "1,4". With nothing selected the state key is
     * removed, so the request carries no state filter.
     */
    override fun onClick(v: View) {
        var type = StringBuilder()
        conditionTypeList.forEach {
            if (it.id ==v.id){
                it.isSelected = !it.isSelected
            }
            if (it.isSelected){
                type.append(it.tag).append(",")
            }
        }
        if (type.isEmpty()){
            map.remove("state")
        }else{
            // substring drops the trailing comma added after the last tag.
            map["state"] = type.substring(0,type.length-1)
        }
        page.loadPage(true)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.trans_secondhand_fragment, container, false)

    /**
     * 商品列表
     */
    private val mList by lazy {
        ArrayList<CommentProduct>()
    }
    /**
     * Rv Adapter
     */
    internal val mAdapter by lazy {
        CommentProductAdapter(mList)
    }
    private val map by lazy {
        HashMap<String, Any>()
    }
    /**
     * Built lazily from requireView(), so its first access must come after the view exists;
     * initData's forEach is the first access. The tags set here are the values joined into the
     * state parameter by onClick.
     */
    private val conditionTypeList by lazy {
        val dx = requireView().findViewById<TextView>(R.id.condition_type_dx)
        dx.tag="1"
        val sb = requireView().findViewById<TextView>(R.id.condition_type_sb)
        sb.tag="2"
        val cw = requireView().findViewById<TextView>(R.id.condition_type_cw)
        cw.tag="4"
        arrayOf(dx,sb,cw)
    }
    /**
     * Remembered so FilterDialog opens with the filter currently applied; updateList sets both,
     * including null or empty values.
     */
    private var mClassifyIds :String?=null
    private var mPriceRange: String? =null
    /**
     * 排序Pop
     */
    internal val mPopupSort by lazy {
        // Each option sends requestName "sort" with its value through selectItem. The "5" entry is
        // the only one built with a fourth argument of true, and 5 is also the sort that
        // lazyLoadData sets by default.
        val popup = PopupFromTopGrid(activity!!, this)
        val list = ArrayList<PopupBean>()
        list.add(PopupBean(getString(R.string.complex_sorting), "sort", "0"))
        list.add(PopupBean(getString(R.string.recent_heat), "sort", "1"))
        list.add(PopupBean(getString(R.string.price_from_high_to_low), "sort", "3"))
        list.add(PopupBean(getString(R.string.price_from_low_to_high), "sort", "4"))
        list.add(PopupBean(getString(R.string.latest_release), "sort", "5", true))
        list.add(PopupBean(getString(R.string.earliest_release), "sort", "6"))
        popup.setData(list)
        popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            // Rotates the sort arrow back from 180 to 0 degrees over 300 ms, undoing the opening
            // rotation in initFilter.
            override fun onBeforeDismiss(): Boolean {
                val animator = ValueAnimator.ofFloat(180f, 0f)
                animator.duration = 300
                animator.addUpdateListener {
                    val angle: Float = it.animatedValue as Float
                    requireView().findViewById<ImageView>(R.id.proto_list_sort_image).rotation = angle
                }
                animator.start()
                return super.onBeforeDismiss()
            }

            override fun onDismiss() {
            }
        })
        popup
    }

    /**
     * 分页
     */
    internal val page: IPage by lazy {
        // Page1 supplies the page number and size to load. Writing them into the same map means
        // each request carries the current filters plus paging. The response is reduced to its
        // result list and bound to this fragment's lifecycle.
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                map["pageNumber"] = pageNumber
                map["pageSize"] = size

                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .buyDemandList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle<List<BuyDemandDetail>>(this@BuyDemandFragment))
                        .subscribe(object : ErrorHandleSubscriber<List<BuyDemandDetail>>(errorHandler) {
                            override fun onNext(buyDemands: List<BuyDemandDetail>) {
                                // On the first page, the old items are cleared so a refresh or
                                // filter change replaces the list instead of appending to it.
                                if (isFirstPage()) {
                                    mList.clear()
                                }
                                mList.addAll(AdapterDataFactory.fromBuyDemand(buyDemands.toMutableList()))
                                mAdapter.notifyDataSetChanged()
                                // Passes true when the page came back short. For example, with a
                                // pageSize of 10 and 7 items returned, true is passed; with 10
                                // returned, false is passed.
                                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(buyDemands.size < pageSize)
                                // Reports whether this page returned any items.
                                page.finishLoad(buyDemands.isNotEmpty())
                            }

                            override fun onError(t: Throwable) {
                                // On failure, the page is closed out with false and false is
                                // passed to hideLoading before the error handler runs.
                                page.finishLoad(false)
                                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                                super.onError(t)
                            }

                            // Runs after onNext as well, so finishLoad is called
                            // a second time on success.
                            override fun onComplete() {
                                super.onComplete()
                                page.finishLoad()
                            }
                        })
            }

        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Two vertical spans, which is why the scroll listener below reads exactly two positions.
        val manager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE // 设置不间隔
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingItemDecoration3(dp2px(8), dp2px(8)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // With no item animator, notifyDataSetChanged redraws items without change animations.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(40)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {


            // When scrolling stops and either column's first completely visible item is position
            // 1, item decorations are invalidated so the spacing is recomputed.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val intArray = IntArray(2)
                manager.findFirstCompletelyVisibleItemPositions(intArray)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (intArray[0] == 1 || intArray[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }
        })
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.onItemClickListener = this
        val emptyView = EmptyView(context!!)
        // Shown by the adapter when mList has no items.
        mAdapter.emptyView = emptyView
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        initFilter()
        // The first access of conditionTypeList happens here, which attaches the toggles to
        // onClick.
        conditionTypeList.forEach {
            it.setOnClickListener(this)
        }
    }

    override fun lazyLoadData() {
        // Default sort 5 matches the latest_release label set on the next line, so the header
        // agrees with the first request.
        map["sort"] = 5
        requireView().findViewById<TextView>(R.id.proto_list_sort_text).text = getString(R.string.latest_release)
        page.loadPage(true)
    }

    private fun initFilter() {
        requireView().findViewById<LinearLayout>(R.id.proto_list_condition_layout).setOnClickListener {
            // "-4" is the same tabId that drawerEvent accepts. The current classify ids and price
            // range are passed in so the dialog reflects the active filter.
            FilterDialog.newInstance("-4", mClassifyIds, mPriceRange,2).show(childFragmentManager, "Dialog_Proto_Reserve")
        }
        requireView().findViewById<LinearLayout>(R.id.proto_list_sort_layout).setOnClickListener {
            // The arrow only animates open when the popup is not already showing, but
            // showPopupWindow is still called on every click.
            if (!mPopupSort.isShowing) {
                val animator = ValueAnimator.ofFloat(0f, 180f)
                animator.duration = 300
                animator.addUpdateListener {
                    val angle: Float = it.animatedValue as Float
                    requireView().findViewById<ImageView>(R.id.proto_list_sort_image).rotation = angle
                }
                animator.start()
            }
            mPopupSort.showPopupWindow(requireView().findViewById<LinearLayout>(R.id.proto_list_sort_layout))
        }
        // The type selector is hidden for this list.
        requireView().findViewById<LinearLayout>(R.id.proto_list_type_layout).visibility = View.GONE
    }

    /**
     * 筛选刷新列表
     */
    private fun updateList(classifyIds: String?, priceRange: String?) {
        mClassifyIds = classifyIds
        mPriceRange =  priceRange
        // Null and empty values both remove their key, so a cleared filter disappears from the
        // request rather than being sent empty.
        if (classifyIds.isNullOrEmpty()) {
            map.remove("classifyIds")
        } else {
            map["classifyIds"] = classifyIds
        }
        if (priceRange.isNullOrEmpty()) {
            map.remove("priceRange")
        } else {
            map["priceRange"] = priceRange
        }
        page.loadPage(true)
        // hasFilter is true when either classifyIds or priceRange is non-empty. In that case the
        // condition text and icon switch to their red variants; otherwise they revert to black and
        // the plain icon.
        val hasFilter = !(classifyIds.isNullOrEmpty() && priceRange.isNullOrEmpty())
        requireView().findViewById<TextView>(R.id.proto_list_condition_text).setTextColor(
                resources.getColor(if (!hasFilter) R.color.custom_black else R.color.custom_red))
        requireView().findViewById<ImageView>(R.id.proto_list_condition_image).setImageDrawable(
                resources.getDrawable(if (!hasFilter) R.mipmap.store_ic_screen else R.mipmap.store_ic_screen_red))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        AdapterDataFactory.doAction(activity, mList[position])
    }

    override fun selectItem(data: PopupBean) {
        // The key is removed and then set again from the bean, so each popup selection replaces
        // the previous sort value.
        map.remove(data.requestName)
        map[data.requestName] = data.requestValue
        page.loadPage(true)
        requireView().findViewById<TextView>(R.id.proto_list_sort_text).text = data.name
    }


    @Subscriber(tag = "TAG_Drawer")
    fun drawerEvent(event: DrawerEvent) {
        // Events for other tab ids are ignored, so only this tab's filter updates the list.
        if (event.tabId == "-4") {
            updateList(event.classifyIds, event.priceRange)
        }
    }

    @Subscriber(tag = "TAG_Refresh_Trading")
    fun refreshDynamic(event: TradingRefreshEvent) {
        // Only the fragment currently visible to the user scrolls. Any ongoing scroll is stopped
        // before smoothly returning to the top.
        if (userVisibleHint){
            requireView().findViewById<RecyclerView>(R.id.recyclerView).stopScroll()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }

    /**
     * 上拉加载
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // false requests the next page; onNext then appends because isFirstPage() is no longer
        // true.
        page.loadPage(false)
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reloads from the first page with the current map, keeping every active filter and sort.
        page.loadPage(true)
    }
}
