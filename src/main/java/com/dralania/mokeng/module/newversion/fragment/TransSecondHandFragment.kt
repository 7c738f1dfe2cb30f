/*
 * Shows a two-column staggered grid of products loaded page by page from ProductService, with
 * sort, condition and filter controls above it. Every control writes into the shared request map
 * and reloads from the first page, so each request carries all current selections. mType, read
 * from the arguments, sets both the filterType sent to the server and the tab id ("-2" or "-1")
 * used by the filter dialog and when matching drawer events. initData binds the adapter and
 * listeners and must run before lazyLoadData, which sets the default sort and starts the first
 * load.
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
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.ProductInfo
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

class TransSecondHandFragment:MySupportFragment<IPresenter>(),BaseQuickAdapter.OnItemClickListener,PopupItemClickListener,OnRefreshLoadMoreListener,View.OnClickListener{

    /**
     * The last filter values received in updateList; they are passed back to FilterDialog so it
     * opens showing the current selection.
     */
    private var mClassifyIds:String? = null
    private var mPriceRange:String? = null
    /**
     * Backing list of mAdapter; the load subscriber clears it for a first page and otherwise
     * appends to it.
     */
    internal val mList:MutableList<CommentProduct> by lazy { mutableListOf<CommentProduct>() }
    internal val mAdapter: CommentProductAdapter by lazy { CommentProductAdapter(mList) }
    /**
     * 1 selects filterType 3 and tab id "-2"; any other value, including the default 0 when no
     * argument is present, gives 4 and "-1".
     */
    internal var mType:Int = 0
    /**
     * Query parameters for productList; load adds pageNumber, pageSize and filterType to whatever
     * sort, state, classifyIds and priceRange are currently set.
     */
    internal val map: MutableMap<String, Any> by lazy { mutableMapOf<String, Any>() }

    // The tag of each condition view is the value sent as "state"
    private val conditionTypeList:Array<TextView> by lazy {
        // Built lazily with view!!, so first access must come after the view exists; initData is
        // where it is first touched.
        arrayOf(
            view!!.findViewById<TextView>(R.id.condition_type_dx).apply {
                tag = "1"
            },
            view!!.findViewById<TextView>(R.id.condition_type_sb).apply {
                tag = "2"
            },
            view!!.findViewById<TextView>(R.id.condition_type_cw).apply {
                tag = "4"
            }
        )
    }

    /**
     * Six sort options, each writing key "sort" through selectItem; the entry flagged true is
     * value "5", the same sort lazyLoadData applies by default.
     */
    internal val mPopupSort: PopupFromTopGrid by lazy {
        PopupFromTopGrid(activity!!, this).apply {
            val list = arrayListOf<PopupBean>()
            list.add(PopupBean(getString(R.string.complex_sorting), "sort", "0"))
            list.add(PopupBean(getString(R.string.recent_heat), "sort", "1"))
            list.add(PopupBean(getString(R.string.price_from_high_to_low), "sort", "3"))
            list.add(PopupBean(getString(R.string.price_from_low_to_high), "sort", "4"))
            list.add(PopupBean(getString(R.string.latest_release), "sort", "5", true))
            list.add(PopupBean(getString(R.string.earliest_release), "sort", "6"))
            setData(list)


            setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                }

                // Rotates the sort arrow from 180 back to 0 over 300 ms, reversing the animation
                // started in initFilter, then returns super's result so the dismiss proceeds
                // normally.
                override fun onBeforeDismiss(): Boolean {
                    ValueAnimator.ofFloat(180f, 0f).apply {
                        duration = 300
                        addUpdateListener {
                            (it.animatedValue as Float).let {
                                this@TransSecondHandFragment.view!!.findViewById<ImageView>(R.id.proto_list_sort_image).rotation = it
                            }
                        }
                        start()
                    }
                    return super.onBeforeDismiss()
                }
            })
        }
    }

    companion object {

        /**
         * Stores type under "KEY_TYPE"; initData reads it back into mType.
         */
        fun newInstance(type:Int):TransSecondHandFragment{
            return TransSecondHandFragment().apply {

                arguments = bundleOf("KEY_TYPE" to type)

            }
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.trans_secondhand_fragment,container,false)

    }
    override fun initData(savedInstanceState: Bundle?) {
        mType = arguments?.getInt("KEY_TYPE")?:0
        // Two vertical spans with GAP_HANDLING_NONE, so the layout manager does not shift items
        // between columns to close gaps.
        FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }.also {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = it
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingItemDecoration3(8.dp2px(), 8.dp2px()))
            view!!.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
            // Keeps up to 40 offscreen item views so that scrolling back does not rebind them.
            view!!.findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(40)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val into = IntArray(2)
                    // into has one slot per span, which is why its size is 2 to match the span
                    // count above.
                    it.findFirstCompletelyVisibleItemPositions(into)
                    // Re-apply the spacing once scrolling stops near the top of the list
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (into[0] == 1 || into[1] ==1)) {
                        recyclerView.invalidateItemDecorations()
                    }
                }
            })
        }

        // Attaches the adapter to the list; the EmptyView is displayed whenever mList has no
        // items.
        mAdapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter.onItemClickListener = this
        mAdapter.emptyView = EmptyView(context!!)

        view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        initFilter()
        conditionTypeList.forEach {
            it.setOnClickListener(this)
        }
    }

    protected override fun lazyLoadData() {
        // Default sort "5" with a matching label, then a first-page load using that sort.
        map["sort"] = 5
        view!!.findViewById<TextView>(R.id.proto_list_sort_text).text = getString(R.string.latest_release)

        page.loadPage(true)
    }
    internal val page: IPage by lazy {
        object : Page1() {
            override  fun load(pageNumber: Int, size: Int) {
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                // Recomputed on every request from mType.
                map["filterType"] = if (mType == 1) 3 else 4
                // The request runs on the IO scheduler, results are delivered on the main thread,
                // the wrapper is unwrapped to its result list, and the stream is bound to this
                // fragment's lifecycle.
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .productList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle<List<ProductInfo>>(this@TransSecondHandFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<ProductInfo>>(errorHandler) {
                        override fun onNext(products: List<ProductInfo>) {
                            // A first-page load replaces the list; later pages are appended to it.
                            if (isFirstPage())
                                mList.clear()
                            mList.addAll(AdapterDataFactory.fromProduct(products))
                            mAdapter.notifyDataSetChanged()
                            // The flag is true when the response is shorter than pageSize, for
                            // example 7 items against a page size of 10.
                            view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(products.size < pageSize)
                            // An empty response reports the load as unsuccessful to the page
                            // object.
                            page.finishLoad(products.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // Ends the page's loading state before super reports the error through
                            // errorHandler.
                            page.finishLoad(false)
                            view!!.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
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

    private fun initFilter() {
        view!!.findViewById<LinearLayout>(R.id.proto_list_condition_layout).setOnClickListener {
            // Opens the filter with this tab's id and the current filter values, so the result
            // comes back as a DrawerEvent carrying the same tab id.
            FilterDialog.newInstance(if (mType == 1) {
                "-2"
            } else {
                "-1"
            }, mClassifyIds, mPriceRange, 2).show(childFragmentManager, "Dialog_Proto_Reserve")

        }

        view!!.findViewById<LinearLayout>(R.id.proto_list_sort_layout).setOnClickListener {
            // The arrow animates only when the popup is not already showing, but showPopupWindow
            // is called either way.
            if (!mPopupSort.isShowing){
                ValueAnimator.ofFloat(0f, 180f).apply {
                    duration = 300
                    addUpdateListener {
                        (it.animatedValue as Float).let {
                            view!!.findViewById<ImageView>(R.id.proto_list_sort_image).rotation = it
                        }
                    }
                    start()
                }
            }
            mPopupSort.showPopupWindow(it)
        }

        view!!.findViewById<LinearLayout>(R.id.proto_list_type_layout).visibility = View.GONE
    }

    /**
     * A null or empty value removes its key, so the request carries no such filter. The list then
     * reloads from page one.
     */
    private fun updateList(classifyIds: String?, priceRange:String?) {
        mClassifyIds = classifyIds
        mPriceRange = priceRange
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

        // The label and icon turn red while either filter is set, and return to black when both
        // are empty.
        view!!.findViewById<TextView>(R.id.proto_list_condition_text)
            .setTextColor(resources.getColor(if (classifyIds.isNullOrEmpty() && priceRange.isNullOrEmpty()) R.color.custom_black else R.color.custom_red))
        view!!.findViewById<ImageView>(R.id.proto_list_condition_image)
            .setImageDrawable(resources.getDrawable(if (classifyIds.isNullOrEmpty() && priceRange.isNullOrEmpty()) R.mipmap.store_ic_screen else R.mipmap.store_ic_screen_red))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes mList directly, which holds because the adapter is built on that same
        // list.
        AdapterDataFactory.doAction(activity, mList[position])
    }

    override fun selectItem(data: PopupBean) {
        // Any earlier value under the same request name is replaced. For sort entries, "sort"
        // takes values from "0" to "6".
        map.remove(data.requestName)
        map[data.requestName] = data.requestValue
        page.loadPage(true)
        view!!.findViewById<TextView>(R.id.proto_list_sort_text).text = data.name
    }

    /**
     * Toggles only the clicked condition, then rebuilds "state" from every selected view in array
     * order. For example, dx and cw selected give "1,4,", and the trailing comma is then cut off
     * to leave "1,4". With none selected, the key is removed.
     */
    override fun onClick(v: View) {
        val value = StringBuilder()
        conditionTypeList.forEach {
            if (it.id == v.id){
                it.isSelected = !it.isSelected
            }
            if (it.isSelected){
                value.append(it.tag).append(",")
            }
        }

        if (value.isEmpty()){
            map.remove("state")
        }else{
            map["state"] = value.substring(0,value.length-1)
        }

        page.loadPage(true)

    }

    @Subscriber(tag = "TAG_Drawer")
    fun drawerEvent(event: DrawerEvent) {
        // Only events for this fragment's tab id apply, so the instances for the two types ignore
        // each other's filters.
        if (event.tabId == if (mType == 1) "-2" else "-1")
            updateList(event.classifyIds,event.priceRange)
    }

    @Subscriber(tag = "TAG_Refresh_Trading")
    fun refreshDynamic(event: TradingRefreshEvent) {
        // Only the fragment currently visible to the user stops its scroll and returns to the top.
        if (userVisibleHint) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).stopScroll()
            view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Requests the next page, which onNext appends to mList.
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull-to-refresh reloads from the first page with the current map unchanged.
        page.loadPage(true)
    }

}
