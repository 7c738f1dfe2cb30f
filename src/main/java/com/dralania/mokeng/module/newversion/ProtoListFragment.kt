/*
 * Shows one product tab. Up to eleven fixed container views are filled with child fragments chosen
 * by each floor's style type, and a two-column staggered product list sits below them. Dagger
 * injects the adapter and presenter in setupFragmentComponent. The presenter gets the tab id in
 * lazyLoadData and then handles loading, paging and refreshing, while this fragment answers the
 * contract's view callbacks. The sort popup, the state-type grid and the filter dialog each send
 * new request parameters to the presenter's refresh methods. Filter results arrive as a tagged
 * DrawerEvent, which is applied only when its tab id matches this fragment's.
 */
package com.dralania.mokeng.module.newversion

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.di.component.AppComponent
import com.dralania.mokeng.R
import com.dralania.mokeng.app.addOnPreloadListener
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.DrawerEvent
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.OnItemEnterOrExitVisibleHelper
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.module.main.part.BannerFragment
import com.dralania.mokeng.module.main.part.HorizontalRectangle1Fragment
import com.dralania.mokeng.module.main.part.HorizontalRectangle2Fragment
import com.dralania.mokeng.module.main.part.HorizontalRectangleFragment
import com.dralania.mokeng.module.main.part.HorizontalSquareFragment
import com.dralania.mokeng.module.main.part.HorizontalViewpagerFragment
import com.dralania.mokeng.module.main.part.HotSellFragment
import com.dralania.mokeng.module.main.part.IconTextFragment
import com.dralania.mokeng.module.main.part.LotteryFragment
import com.dralania.mokeng.module.main.part.NewPeopleFragment
import com.dralania.mokeng.module.main.part.PopularSelectionFragment
import com.dralania.mokeng.module.main.part.TabFragment
import com.dralania.mokeng.module.newversion.di.DaggerProtoListComponent
import com.dralania.mokeng.module.newversion.di.ProtoListContract
import com.dralania.mokeng.module.newversion.di.ProtoListPresenter
import com.dralania.mokeng.module.newversion.dialog.FilterDialog
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupFromTopGrid
import com.dralania.mokeng.widget.popup.PopupGridAdapterMulti1
import com.dralania.mokeng.widget.popup.PopupItemClickListener
import javax.inject.Inject
import kotlinx.android.synthetic.main.product_fragment_proto.*
import org.simple.eventbus.Subscriber

class ProtoListFragment : MySupportFragment<ProtoListPresenter>() ,
    ProtoListContract.View, PopupItemClickListener {

    /**
     * Read from "KEY_ID" in initData and force-unwrapped in lazyLoadData and in the filter click,
     * so a fragment built with a null tab id throws at either point. It is also compared against
     * DrawerEvent.tabId.
     */
    private var tabId: String? = null
    /**
     * Used only to pick the index passed to AdapterDataFactory.doAction when an item is clicked.
     */
    private var tabName: String? = null
    /**
     * Lazy, so the popup is built on the first sort click, while the fragment is attached and
     * activity!! has a value. This fragment is passed as the item listener, so a chosen sort
     * option comes back through selectItem(PopupBean).
     */
    val mPopupSort by lazy { PopupFromTopGrid(activity!!, this) }

    /**
     * Set by the Dagger injection in setupFragmentComponent, so it must not be read before that
     * call has run.
     */
    @Inject
    lateinit var mAdapter: CommentProductAdapter

    /**
     * Floors in display order: the floor at index i goes into the container ids[i].
     */
    private var floorList: ArrayList<FloorInfo>? = null


    override fun setupFragmentComponent(appComponent: AppComponent) {
        super.setupFragmentComponent(appComponent)
        DaggerProtoListComponent
            .builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    /**
     * The synthetic view properties used below, such as proto_recyclerView, swipeRefresh and the
     * proto_list_* views, come from this layout.
     */
    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.product_fragment_proto, container, false)

    /**
     * Uses arguments!!, so the fragment must be created through newInstance or given arguments
     * another way. If "KEY_LIST" is missing, the cast yields null and no floors are added.
     */
    override fun initData(savedInstanceState: Bundle?) {
        tabId = arguments!!.getString("KEY_ID")
        tabName = arguments!!.getString("KEY_NAME")
        floorList = arguments!!.getSerializable("KEY_LIST") as java.util.ArrayList<FloorInfo>?
        initBottom()
        initData()
        initFilter()
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        // The presenter receives the tab id only here, so no product data is requested until the
        // lazy-load hook fires.
        mPresenter?.init(tabId!!)
    }

    /**
     * Eleven slots, matching the 0..10 loop in initData, so any floors beyond the eleventh are
     * never shown.
     */
    private val ids =
        intArrayOf(
            R.id.container1,
            R.id.container2,
            R.id.container3,
            R.id.container4,
            R.id.container5,
            R.id.container6,
            R.id.container7,
            R.id.container8,
            R.id.container9,
            R.id.container10,
            R.id.container11
        )

    /**
     * Each floor's styleType selects the child fragment placed in its container. Types 1 and 14
     * both use BannerFragment, and types 3 and 12 both use HorizontalSquareFragment. Any other
     * value, such as 6, 7 or 10, matches no branch and leaves that container empty. Example: three
     * floors with types 1, 2 and 9 give a banner in container1, IconTextFragment in container2 and
     * HotSellFragment in container3, then the loop breaks at i = 3. replace swaps out whatever the
     * container held, so a repeat call does not stack fragments.
     */
    private fun initData() {
        if (floorList != null) {
            for (i in 0..10) {
                // The floor list was checked as non-null just above, so the elvis fallback of 0
                // only guards the nullable read; the loop stops at the first index past the list's
                // end.
                if (i < (floorList?.size ?: 0)) {
                    val floorInfo = floorList!![i]
                    when (floorInfo.styleType) {
                        1 -> {//轮播图
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    BannerFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        2 -> {//主要功能入口
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    IconTextFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        3 -> {//水平楼层方块商品0
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    HorizontalSquareFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        4 -> {//水平楼层矩形商品0
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    HorizontalRectangleFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        5 -> {//横幅广告0
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    HorizontalViewpagerFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        8 -> {//TabFragment0
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    TabFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        9 -> {//畅销榜
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    HotSellFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        11 -> {
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    LotteryFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        12 -> {
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    HorizontalSquareFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        13 -> {//新人0
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    NewPeopleFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        14 -> {//广告
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    BannerFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        15 -> {//水平楼层矩形商品
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    HorizontalRectangle1Fragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        16 -> {//人气精选
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    PopularSelectionFragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                        17 -> {
                            childFragmentManager.beginTransaction()
                                .replace(
                                    ids[i],
                                    HorizontalRectangle2Fragment.newInstance(floorInfo, tabId)
                                ).commit()
                        }
                    }
                } else {
                    break
                }
            }
        }
    }

    private fun initBottom() {
        // Two vertical columns. GAP_HANDLING_NONE keeps the layout manager from moving items
        // between spans to close gaps, so an item does not jump columns while scrolling.
        val layoutManager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy =
            StaggeredGridLayoutManager.GAP_HANDLING_NONE
        proto_recyclerView.layoutManager = layoutManager
        // Adding the 8dp spacing only when no decoration exists keeps spacing from doubling if
        // this setup runs again on the same RecyclerView.
        if (proto_recyclerView.itemDecorationCount == 0) {
            proto_recyclerView.addItemDecoration(GridSpacingItemDecoration3(dp2px(8), dp2px(8)))
        }
        proto_recyclerView.setHasFixedSize(true)
        // Keeps up to 40 off-screen item views ready to reattach without rebinding.
        proto_recyclerView.setItemViewCacheSize(40)
        proto_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        // Change animations are turned off so notifyItemChanged redraws an item in place instead
        // of cross-fading it.
        if (proto_recyclerView.itemAnimator is DefaultItemAnimator) {
            (proto_recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
                false
        }
        if (proto_recyclerView.itemAnimator is SimpleItemAnimator) {
            (proto_recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false
        }
        //去除itemview更新时的闪烁
        proto_recyclerView.itemAnimator?.changeDuration = 0
        //预加载
        proto_recyclerView.addOnPreloadListener(5) { mPresenter?.onLoadMore(swipeRefresh) }

        // The helper reports positions entering and leaving view during scrolling. Only entry is
        // used: each entry of an item whose type is 2 sends one exposure record.
        val onItemEnterOrExitVisibleHelper = OnItemEnterOrExitVisibleHelper()
        onItemEnterOrExitVisibleHelper.setOnScrollStatusListener(object :
            OnItemEnterOrExitVisibleHelper.OnScrollStatusListener {
            override fun onSelectEnterPosition(position: Int) {
                // Nullable cast, so a position with no item is skipped instead of dereferenced.
                val item = mAdapter.getItem(position) as CommentProduct?
                if (item != null && item.type == 2) {
                    // Fire-and-forget: the request runs on the io scheduler, both result and error
                    // handlers are empty, and no disposable is kept.
                    repositoryManager
                        .obtainRetrofitService(CommonService::class.java)
                        .actionRecord(mapOf("event" to "ent_molishang_exposal", "extra" to 1))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({}, {})
                }
            }

            override fun onSelectExitPosition(position: Int) {
            }
        })
        onItemEnterOrExitVisibleHelper.setRecyclerScrollListener(proto_recyclerView)

        // Shown by the adapter when it holds no items: a 150dp-tall, centred, grey text line.
        mAdapter.setEmptyView(TextView(activity).apply {
            layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT, dp2px(150))
            gravity = Gravity.CENTER
            setTextColor(resources.getColor(R.color.custom_gray_light));text =
            getString(R.string.no_search_content)
        })
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Unlike the exposure path, this cast is non-null, so the click path assumes every
                // item is a CommentProduct.
                val item = adapter.getItem(position) as CommentProduct
                //点击统计
                if (item.type ==2){
                    repositoryManager
                        .obtainRetrofitService(CommonService::class.java)
                        .actionRecord(mapOf("event" to "ent_molishang_click", "extra" to 1))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({}, {})
                }
                // Each known tab name maps to a fixed index, and any other name, including null,
                // gives -1. The index is passed with the item to AdapterDataFactory.doAction.
                val index = when (tabName) {
                    "推荐" -> 0
                    "手办" -> 1
                    "高达" -> 2
                    "雕像" -> 3
                    "车模" -> 4
                    "潮玩" -> 5
                    "盲盒" -> 6
                    "兵人" -> 8
                    "乐高" -> 9
                    "一番赏" -> 10
                    "拍卖" -> 11
                    "电影道具" -> 12
                    else -> -1
                }
                AdapterDataFactory.doAction(activity, item, index)

            }
        }
        // The presenter itself handles pull-to-refresh and load-more. Load-more is also triggered
        // earlier by the preload listener above, with its threshold of 5.
        swipeRefresh.setOnRefreshLoadMoreListener(mPresenter)
    }


    /**
     * Three state options, all with request name "state" and the values "3", "1" and "5".
     * Selection is kept in each PopupBean's isSelected, so it lasts as long as this fragment
     * instance.
     */
    private val typeList by lazy {
        mutableListOf<PopupBean>().apply {
            add(PopupBean(getString(R.string.reserve), "state", "3"))
            add(PopupBean(getString(R.string.presell), "state", "1"))
            add(PopupBean(getString(R.string.spot_goods), "state", "5"))
        }
    }
    /**
     * Created on first use in initFilter, which binds it to the type grid.
     */
    private val typeAdapter by lazy {
        PopupGridAdapterMulti1(
            typeList
        )
    }


    /**
     * Wires the filter, sort and state-type controls. The filter dialog receives the last applied
     * classify ids and price range, so it opens with them. Its result comes back later through
     * drawerEvent rather than from this call.
     */
    private fun initFilter() {
        //筛选
        proto_list_condition_layout.setOnClickListener {
            FilterDialog.newInstance(tabId!!, mClassifyIds, mPriceRange, 0)
                .show(childFragmentManager, "Dialog_Proto_Reserve")
        }
        proto_list_sort_layout.setOnClickListener { mPopupSort.showPopupWindow(proto_list_sort_layout) }
        //特殊条件
        proto_list_type_layout.visibility = View.GONE
        // The type grid is laid out in three columns and stays fully wired, even though its row is
        // hidden just above.
        proto_list_type_recycler.layoutManager = GridLayoutManager(context, 3)
        typeAdapter.bindToRecyclerView(proto_list_type_recycler)
        typeAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Toggles one option, so several can be selected at once. The selected ones are
                // then collected in typeList order, not click order. Example: clicking spot goods
                // and then reserve produces "3,5".
                typeList[position].isSelected = !typeList[position].isSelected
                typeAdapter.refreshNotifyItemChanged(position)
                val datas = arrayListOf<PopupBean>()
                typeList.forEach { if (it.isSelected) datas.add(it) }
                selectItem(datas)

            }
        }
    }

    /**
     * The null check skips the call when the synthetic lookup finds no swipeRefresh view, such as
     * when the fragment's view is gone.
     */
    override fun hideLoading(complete: Boolean) {
        if (swipeRefresh != null) swipeRefresh.hideLoading(complete)
    }

    override fun showMessage(message: String) {
        showToast(message)
    }


    /**
     * Callback for the sort popup. It sends a one-entry map keyed by the chosen bean's
     * requestName, passes that name as the second argument, and shows the option's name as the
     * sort label.
     */
    override fun selectItem(data: PopupBean) {
        mPresenter?.refresh(
            mutableMapOf<String, Any>().apply { put(data.requestName, data.requestValue) },
            data.requestName
        )
        proto_list_sort_text.text = data.name
    }

    /**
     * An empty selection still calls refresh, with an empty map and the key "state", and turns the
     * label and icon back to black. Any selection joins the values with commas and turns them red.
     */
    private fun selectItem(datas: MutableList<PopupBean>) {
        val map = mutableMapOf<String, Any>()
        if (datas.size == 0) {
            proto_list_type_text.setTextColor(resources.getColor(R.color.custom_black))
            proto_list_type_image.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.mipmap.ic_filtrate_pack_up,
                    null
                )
            )
        } else {
            val sb = StringBuilder()
            datas.forEach { sb.append(it.requestValue).append(",") }
            // Drops the trailing comma. Example: values "3" and "1" build "3,1," and send "3,1".
            map["state"] = if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1)
            proto_list_type_text.setTextColor(resources.getColor(R.color.custom_red))
            proto_list_type_image.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.mipmap.ic_filtrate_pack_up_red,
                    null
                )
            )
        }
        mPresenter?.refresh(map, "state")
    }

    /**
     * The last applied filter values, stored so the filter dialog reopens with them.
     */
    private var mClassifyIds: String? = null
    private var mPriceRange: String? = null
    /**
     * Stores the new filter and refreshes through the presenter. The condition label and icon turn
     * red when either value is non-empty and stay black only when both are null or empty.
     */
    private fun updateList(classifyIds: String?, priceRange: String?) {
        mClassifyIds = classifyIds
        mPriceRange = priceRange
        mPresenter?.refreshWithChangeClassifyIds(mClassifyIds, mPriceRange)
        proto_list_condition_text.setTextColor(
            resources.getColor(
                if (!classifyIds.isNullOrEmpty()) R.color.custom_red else if (!priceRange.isNullOrEmpty()) R.color.custom_red else R.color.custom_black
            )
        )
        proto_list_condition_image.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                if (!classifyIds.isNullOrEmpty()) R.mipmap.store_ic_screen_red else if (!priceRange.isNullOrEmpty()) R.mipmap.store_ic_screen_red else R.mipmap.store_ic_screen,
                null
            )
        )
    }

    /**
     * Expands the app bar and brings the list back to the top. stopScroll first cancels any
     * running fling so it does not compete with the smooth scroll.
     */
    fun refreshLayout() {
        appbar_layout.setExpanded(true)
        proto_recyclerView.stopScroll()
        proto_recyclerView.smoothScrollToPosition(0)
    }

    /**
     * 筛选
     * */
    @Subscriber(tag = "TAG_Drawer")
    fun drawerEvent(event: DrawerEvent) {
        // The tab id check means only the fragment whose tab matches the event applies the new
        // filter.
        if ((event).tabId == tabId) {
            updateList(event.classifyIds, event.priceRange)
        }
    }

    companion object {
        /**
         * The keys here must match those read in initData. The floor list goes into the Bundle as
         * a Serializable, and null values are stored as null.
         */
        fun newInstance(floorList: java.util.ArrayList<FloorInfo>?, tabId: String?, tabName: String?) = ProtoListFragment()
            .apply { arguments = bundleOf("KEY_ID" to tabId, "KEY_NAME" to tabName,"KEY_LIST" to floorList) }
    }
}
