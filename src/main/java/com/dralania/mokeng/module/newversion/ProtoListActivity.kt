/*
 * Shows a paged two-column staggered grid of products for the tab or IP id passed in through route
 * arguments, with a sort popup and a filter dialog above it. Every request parameter lives in one
 * shared mutable map. Initial setup, sort selection, filter events and pull-to-refresh all write
 * into that map and then call page.loadPage(true). The Page1 load builds its request from the
 * map's entries plus pageNumber and pageSize, converts the results through AdapterDataFactory, and
 * either replaces or appends to mList. Filter results come back as a DrawerEvent tagged
 * "TAG_Drawer".
 */
package com.dralania.mokeng.module.newversion

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.addOnPreloadListener
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.DrawerEvent
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.dialog.FilterDialog
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupFromTopGrid
import com.dralania.mokeng.widget.popup.PopupItemClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.proto_activity_list.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import razerdp.basepopup.BasePopupWindow

@Route(path = "/PAGE/proto/list")
class ProtoListActivity : MySupportActivity<IPresenter>(), PopupItemClickListener {
    @JvmField
    @Autowired(name = "KEY_NAME")
    var name: String? = null
    @JvmField
    @Autowired(name = "KEY_ID")
    var tabId: String? = null
    @JvmField
    @Autowired(name = "KEY_OTHER")
    var ipId: String? = null

    /**
     * Backing list that the adapter shares. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter must never be given a copy.
     */
    private val mList by lazy { arrayListOf<CommentProduct>() }
    private val mAdapter by lazy { CommentProductAdapter(mList) }
    /**
     * Request parameters shared by every load: sort, tabId, ipId, classifyIds, priceRange,
     * pageNumber and pageSize. Keys stay until they are explicitly replaced or removed.
     */
    private val map by lazy { mutableMapOf<String, Any>() }

    /**
     * The current filter selection is kept so that FilterDialog reopens showing what is already
     * applied.
     */
    private var mClassifyIds: String? = null
    private var mPriceRange: String? = null


    override fun initView(savedInstanceState: Bundle?): Int = R.layout.proto_activity_list

    override fun initData(savedInstanceState: Bundle?) {
        // At least one id is required. With both null or empty the screen shows a toast and closes
        // before any views or listeners are set up.
        if (ipId.isNullOrEmpty() && tabId.isNullOrEmpty()) {
            showToast(R.string.params_error)
            finish()
            return
        }
        header_left.setOnClickListener { finish() }
        if (!name.isNullOrEmpty()) {
            header_title.text = name
        }
        initBottom()
        initFilter()
        map["sort"] = 0
        // Local copies let Kotlin smart-cast the mutable properties to non-null String for the map
        // entries.
        val tabId = this.tabId
        if (!tabId.isNullOrEmpty()){
            map["tabId"] = tabId
        }
        val ipId = this.ipId
        if (!ipId.isNullOrEmpty()){
            map["ipId"] = ipId
        }
        // The first load runs only after sort and the ids are in the map, so the very first
        // request already carries them.
        page.loadPage(true)
    }

    private fun initFilter() {
        proto_list_condition_layout.setOnClickListener {
            //筛选
            FilterDialog.newInstance("-3", mClassifyIds, mPriceRange)
                    .show(supportFragmentManager, "Dialog_Proto_Reserve")
        }
        // The arrow rotates 0 to 180 degrees over 300 ms, but only if the popup isn't already
        // open. The dismiss listener rotates it back.
        proto_list_sort_layout.setOnClickListener {
            //排序
            if (!mPopupSort.isShowing) {
                val valueAnimator = ValueAnimator.ofFloat(0f, 180f)
                valueAnimator.duration = 300
                valueAnimator.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    proto_list_sort_image.rotation = value
                }
                valueAnimator.start()
            }
            mPopupSort.showPopupWindow(proto_list_sort_layout)
        }
        proto_list_type_layout.visibility = View.GONE
    }

    /**
     * The popup is built lazily on the first sort click. Passing this as the listener routes taps
     * to selectItem. Only the "0" entry is marked preselected, matching the initial sort of 0.
     */
    private val mPopupSort: PopupFromTopGrid by lazy {
        PopupFromTopGrid(activity, this).apply {
            val list = arrayListOf<PopupBean>()
            list += PopupBean(getString(R.string.complex_sorting), "sort", "0", true)
            list += PopupBean(getString(R.string.recent_heat), "sort", "1")
            list += PopupBean(getString(R.string.price_from_high_to_low), "sort", "3")
            list += PopupBean(getString(R.string.price_from_low_to_high), "sort", "4")
            list += PopupBean(getString(R.string.latest_release), "sort", "5")
            list += PopupBean(getString(R.string.earliest_release), "sort", "6")
            setData(list)
            setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                // The reverse 180 to 0 rotation starts before dismissal. Returning super's result
                // leaves the decision to dismiss with the base class.
                override fun onBeforeDismiss(): Boolean {
                    val valueAnimator = ValueAnimator.ofFloat(180f, 0f)
                    valueAnimator.duration = 300
                    valueAnimator.addUpdateListener { animation ->
                        val value = animation.animatedValue as Float
                        proto_list_sort_image.rotation = value
                    }
                    valueAnimator.start()
                    return super.onBeforeDismiss()
                }

                override fun onDismiss() {
                }
            })
        }
    }

    private fun initBottom() {
        //底部的瀑布流
        val staggeredGridLayoutManager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            // With GAP_HANDLING_NONE the layout manager does not shuffle items between the two
            // columns to close gaps.
            setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
        }
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration3(dp2px(8), dp2px(8)))
        recyclerView.setHasFixedSize(true)
        // No item animator is set, so the full notifyDataSetChanged refreshes happen without item
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.setItemViewCacheSize(40)

        recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Despite its name, this array receives the first completely visible position in
                // each of the 2 spans. When scrolling stops and either span starts at position 1,
                // the decorations are recomputed.
                val lastItemPositions = IntArray(2)
                staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(lastItemPositions)
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE && (lastItemPositions[0] == 1 || lastItemPositions[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }
        })

        // Requests the next page through the app's preload hook, called with 5.
        recyclerView.addOnPreloadListener(5) { page.loadPage(false) }
        mAdapter.bindToRecyclerView(recyclerView)
        // Shown while mList is empty: a 350dp-tall centered gray message.
        mAdapter.emptyView = TextView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(350))
            gravity = Gravity.CENTER
            setTextColor(resources.getColor(R.color.custom_gray_light))
            text = getString(R.string.no_search_content)
        }
        // The position indexes mList directly because the adapter was built on that same list.
        mAdapter.setOnItemClickListener { _, _, position ->
            AdapterDataFactory.doAction(activity, mList[position])
        }
        // Pulling down restarts from the first page, while loading more appends the next one.
        swipeRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                page.loadPage(true)
            }

            override fun onLoadMore(refreshlayout: RefreshLayout) {
                page.loadPage(false)
            }
        })
    }

    private val page: IPage by lazy {
        object : Page1() {
            /**
             * Page numbers are written into the shared map, so each page request also carries the
             * current sort, ids and filters.
             */
            override fun load(pageNumber: Int, size: Int) {
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .protoTypeList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoListActivity))
                        .subscribe(object : ErrorHandleSubscriber<MutableList<ProtoInfo>>(errorHandler) {
                            override fun onNext(protoinfoList: MutableList<ProtoInfo>) {
                                // A first-page response replaces the list, while any later page
                                // appends to it.
                                if (isFirstPage)
                                    mList.clear()
                                mList.addAll(AdapterDataFactory.fromProto(protoinfoList))
                                mAdapter.notifyDataSetChanged()
                                // Passes true when the page came back short. For example, 12 items
                                // for a pageSize of 20 gives true, and 20 gives false.
                                swipeRefresh?.hideLoading(protoinfoList.size < pageSize)
                                // Reports whether this page returned any items.
                                page.finishLoad(protoinfoList.isNotEmpty())
                            }

                            // The page and the refresh indicator are reset before the base class
                            // handles the error.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                swipeRefresh?.hideLoading(false)
                                super.onError(t)
                            }

                            // This runs after onNext, so finishLoad is called a
                            // second time on the success path.
                            override fun onComplete() {
                                super.onComplete()
                                page.finishLoad()
                            }
                        })
            }
        }
    }

    /**
     * Replaces the value under the bean's request name (here "sort") with its string value,
     * reloads from the first page and shows the chosen label.
     */
    override fun selectItem(data: PopupBean) {
        map.remove(data.requestName)
        map[data.requestName] = data.requestValue
        page.loadPage(true)
        proto_list_sort_text.text = data.name
    }

    /**
     * Empty values remove their key rather than storing an empty string, so a cleared filter no
     * longer reaches the request.
     */
    private fun updateList(classifyIds: String?, priceRange: String?) {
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
        // isFilter is true when neither filter is set. That case selects black text and the plain
        // icon, while any active filter turns both red.
        val isFilter = classifyIds.isNullOrEmpty() && priceRange.isNullOrEmpty()
        proto_list_condition_text.setTextColor(resources.getColor(if (isFilter) R.color.custom_black else R.color.custom_red))
        proto_list_condition_image.setImageDrawable(resources.getDrawable(if (isFilter) R.mipmap.store_ic_screen else R.mipmap.store_ic_screen_red))
    }

    /**
     * EventBus delivery with tag "TAG_Drawer". Only tabId "-3" is handled, which is the id this
     * screen passes to FilterDialog. Events for other tabs are ignored.
     */
    @Subscriber(tag = "TAG_Drawer")
    fun drawerEvent(event: DrawerEvent) {
        when (event.tabId) {
            "-3" -> updateList(event.classifyIds, event.priceRange)
        }
    }

}
