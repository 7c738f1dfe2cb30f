/*
 * Shows a two-column grid of lottery products loaded page by page and filtered by a category
 * picked from a tab strip. initData sets up the grid, builds the tab navigator over typeList and
 * fetches the categories. It then stores a sort value and requests the first page. The shared map
 * holds the request parameters. Tabs write classifyIds, initData writes sort and each page load
 * writes pageNumber, pageSize and type, so every request carries whatever keys earlier steps left.
 * Pull-to-refresh, load-more and preload all go through page.loadPage, and the results are
 * converted and added to mList, which the adapter shows.
 */
package com.dralania.mokeng.module.lucky

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.addOnPreloadListener
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.utils.CustomPagerTitleView
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.ichiban_fragment_home.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class IChiBanHomeFragment : MySupportFragment<IPresenter>() {

    companion object {
        fun newInstance(): IChiBanHomeFragment {
            return IChiBanHomeFragment()
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ichiban_fragment_home, container, false)
    }

    /**
     * The same list instance is handed to the adapter, so items added here show once the adapter
     * is notified.
     */
    val mList by lazy { mutableListOf<CommentProduct>() }
    val mAdapter: CommentProductAdapter by lazy { CommentProductAdapter(mList) }
    val typeList by lazy { mutableListOf<AuctionProductType>() }
    /**
     * Keys stay in the map between requests. For example, classifyIds keeps the last clicked tab's
     * id until another tab is clicked.
     */
    val map by lazy { mutableMapOf<String, Any>() }

    val mIndicatorHelper by lazy { FragmentContainerHelper() }
    /**
     * initBottom runs first so the grid and adapter are bound before any page result arrives. The
     * category request and the first product request are sent together, so the first page is
     * fetched without classifyIds.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initBottom()
        val navigator = CommonNavigator(mContext)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Reads typeList live, so the strip has zero tabs until classify fills the list
                // and notifies the navigator.
                return typeList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CustomPagerTitleView(context)
                commonPagerTitleView.text = typeList[index].name
                commonPagerTitleView.setNormalColor(navigator.resources.getColor(R.color.custom_gray))
                commonPagerTitleView.setSelectedColor(navigator.resources.getColor(R.color.white))
                commonPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                // A click marks the tab selected in the helper, filters by that category's id and
                // reloads from the first page.
                commonPagerTitleView.setOnClickListener {
                    mIndicatorHelper.handlePageSelected(index)
                    map["classifyIds"] = typeList[index].id
                    page.loadPage(true)
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // No indicator is drawn, so only the title colors show which tab is selected.
                return null
            }
        }
        magicIndicator.navigator = navigator
        mIndicatorHelper.attachMagicIndicator(magicIndicator)
        classify()
        // Set once here, so the value 5 goes with every later page request.
        map["sort"] = 5
        page.loadPage(true)
    }


    /**
     * Fetches the category list with 0 as its argument on the io thread and handles the result on
     * the main thread. The subscription is bound to this fragment's lifecycle.
     */
    private fun classify() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .moLiClassify(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<MutableList<AuctionProductType>>(activity, errorHandler) {
                override fun onNext(info: MutableList<AuctionProductType>) {
                    super.onNext(info)
                    // Clearing before adding means a repeated call replaces the tabs instead of
                    // duplicating them.
                    typeList.clear()
                    typeList.addAll(info)
                    magicIndicator.navigator.notifyDataSetChanged()
                }
            })
    }


    private fun initBottom() {
        // Two spans. The IntArray(2) in the scroll listener relies on this count.
        val manager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        recyclerView.layoutManager = manager
        // Adds the 8dp spacing only when no decoration exists yet, so a second call does not
        // double the spacing.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(
                GridSpacingItemDecoration3(dp2px(8), dp2px(8))
            )
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null
        recyclerView.setItemViewCacheSize(40)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {


            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val positions = IntArray(2)
                manager.findFirstCompletelyVisibleItemPositions(positions)
                // When scrolling stops and item 1 is the first fully visible item in either
                // column, the decorations are recomputed. For example, positions [0, 1] match
                // through the second column.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 || positions[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }

        })
        // Asks for the next page, with 5 passed as the preload argument.
        recyclerView.addOnPreloadListener(5) {
            page.loadPage(false)
        }
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.emptyView = EmptyView(mContext)
        // Sends a click record whose success and error handlers are both empty, so its outcome is
        // ignored. It then runs the action for the clicked item in mList.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                .actionRecord(
                    mutableMapOf(
                        "event" to "ent_molishang_click",
                        "extra" to 2
                    )
                )
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
            AdapterDataFactory.doAction(activity, mList[position])
        }
        swipeRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page.loadPage(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page.loadPage(false)
            }
        })
    }


    /**
     * Created lazily on first use. Each load writes its paging values into the shared map before
     * sending the request.
     */
    val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["type"] = 0

                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .luckList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@IChiBanHomeFragment))
                    .subscribe(object : ErrorHandleSubscriber<MutableList<LuckInfo>>(errorHandler) {
                        override fun onNext(luckInfos: MutableList<LuckInfo>) {
                            // On the first page the old items are dropped, so a refresh or tab
                            // change replaces the grid rather than extending it.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(AdapterDataFactory.fromIChiBan(luckInfos))
                            // Passes the number of received items as the count to notify.
                            notifyInserted(mAdapter, luckInfos.size)
                            // A short page signals the end. For example, with a page size of 20
                            // and 12 items returned, true is passed. The safe call skips this if
                            // the layout is gone.
                            swipeRefresh?.hideLoading(luckInfos.size < pageSize)
                            page.finishLoad(luckInfos.isNotEmpty())
                        }

                        // Ends the load and the refresh spinner before the shared error handler
                        // runs.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // finishLoad is also called with no argument once the stream
                            // completes, after onNext has already called it.
                            page.finishLoad()

                        }
                    })

            }
        }

    }
}
