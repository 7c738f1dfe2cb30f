/*
 * Shows a list of auctions: a header with back, search and "my auctions" buttons, a horizontal
 * snapping row of auctions the user has joined, a rotating-arrow filter popup, an auto-playing
 * banner and a two-column staggered grid of auction products. Pull-to-refresh and load-more go
 * through the `Page1` pager, whose `load` writes the page number and size into the shared `map`
 * and requests `auctionList`. The results are converted by `AdapterDataFactory` and either replace
 * or extend `mList`. `selectItem` rewrites the same `map`, so the filter and the pager share one
 * set of request parameters. The joined-auctions row is requested again on every `onResume`,
 * separately from the paged list.
 */
package com.dralania.mokeng.module.auction

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionMy
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.LocalImageLoader
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration6
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.data.entity.newversion.Auction
import com.dralania.mokeng.module.auction.adapter.AuctionListJoinAdapter
import com.dralania.mokeng.widget.popup.BasePopupFromTop
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupItemClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.utils.ViewItemBean

import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.auction_activity_list.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import razerdp.basepopup.BasePopupWindow

/**
 * 拍卖列表
 */
@Route(path = "/PAGE/auction/list")
class AuctionListActivity : MySupportActivity<IPresenter>(),
        PopupItemClickListener,
        BaseQuickAdapter.OnItemClickListener,
        OnRefreshLoadMoreListener, OnBannerListener {

    /**
     * Kept in the same order as the images handed to the banner, because `OnBannerClick` indexes
     * this list by the banner position.
     */
    private val mBannerInfos by lazy { mutableListOf<BannerInfo>() }
    /**
     * Request parameters for `auctionList`. `initData` sets `timeSort` to 1 before the first load,
     * matching the popup item marked as selected. `load` adds `pageNumber` and `pageSize` on every
     * request.
     */
    private val map by lazy {
        mutableMapOf<String, Any>(
                "priceSort" to 0,
                "timeSort" to 2,
                "pageNumber" to 1)
    }
    private val mList by lazy { mutableListOf<CommentProduct>() }
    private val mAdapter by lazy { CommentProductAdapter(mList) }
    /**
     * `Page1` calls `load` with the page number and size to fetch; `finishLoad` reports the
     * outcome back to it.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNo: Int, size: Int) {
                map.put("pageNumber", pageNo)
                map.put("pageSize", size)
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .auctionList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { t -> t.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@AuctionListActivity))
                        .subscribe(object : ErrorHandleSubscriber<List<Auction>>(errorHandler) {
                            override fun onNext(auctions: List<Auction>) {
                                // The first page replaces the list and scrolls to the top, and
                                // every later page appends to it.
                                if (isFirstPage()) {
                                    mList.clear()
                                    recyclerView.scrollToPosition(0)
                                }
                                mList.addAll(AdapterDataFactory.fromAuction(auctions)  )
                                mAdapter.notifyDataSetChanged()
                                // The second argument is true when the page came back short. For
                                // example, 7 auctions against a page size of 10 passes true, and a
                                // full page of 10 passes false.
                                swipeRefresh?.let { hideLoading(it, auctions.size < pageSize) }

                                // An empty page reports false, so the pager can tell that nothing
                                // more was loaded.
                                page.finishLoad(auctions.isNotEmpty())
                            }

                            // Ends the pending load and resets the refresh layout before handing
                            // the error to the shared error handler, so the spinner does not stay
                            // visible after a failed request.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                swipeRefresh?.let { hideLoading(it, false) }
                                super.onError(t)
                            }

                            override fun onComplete() {
                                // Runs after onNext and calls finishLoad again, this time with no
                                // arguments.
                                super.onComplete()
                                page.finishLoad()
                            }
                        })
            }
        }
    }
    /**
     * The auctions the user has joined. They are replaced as a whole by each `myJoinAuction`
     * response and read by index in the click listeners below.
     */
    private val mJoinList by lazy { mutableListOf<AuctionMy>() }

    private val mJoinAdapter by lazy {
        AuctionListJoinAdapter(mJoinList)
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        search.setOnClickListener { ARouter.getInstance().build("/PAGE/base/search/global").navigation() }
        header_right.setOnClickListener {
            ARouter.getInstance()
                    .build("/PAGE/auction/my")
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        // A horizontal layout combined with `PagerSnapHelper` makes the row settle on one card at
        // a time after a fling.
        auction_list_join_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(auction_list_join_recycler)
        mJoinAdapter.bindToRecyclerView(auction_list_join_recycler)
        // A card tap routes through `PageUtils` with type 8 and the auction id. A tap on a child
        // view opens the bidding hall for that id behind the login navigation callback.
        mJoinAdapter.setOnItemClickListener { _, _, i ->
            PageUtils.jumpRouter(activity, 8, mJoinList[i].id)
        }
        mJoinAdapter.setOnItemChildClickListener { _, _, i ->
            ARouter.getInstance().build("/PAGE/auction/biddinghall")
                    .withString("KEY_ID", mJoinList[i].id)
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        auction_list_join_recycler.addItemDecoration(GridSpacingItemDecoration6(dp2px(16)))
        auction_list_join_more.setOnClickListener {
            // Passes 1 as `KEY_POSITION` when any joined auction has state 1, and 0 otherwise.
            val position = if (mJoinList.any { it.state == 1 }) {
            1
            } else {
                0
            }
            ARouter.getInstance()
                    .build("/PAGE/auction/my")
                    .withInt("KEY_POSITION", position)
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        //筛选
        proto_list_filter_layout.setOnClickListener { view ->
            if (!mPopupFromTop.isShowing) {
                // The arrow turns from 0 to 180 degrees only if the popup is not already open, but
                // `showPopupWindow` is called in either case.
                val animator = ValueAnimator.ofFloat(0f, 180f)
                animator.duration = 300
                animator.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Float
                    proto_list_filter_image.rotation = value
                }
                animator.start()
            }
            mPopupFromTop.showPopupWindow(proto_list_filter_layout)
        }
        //恢复打开后的状态
        mPopupFromTop.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {

            }

            // Turns the arrow back from 180 to 0 degrees over 300 ms as the popup starts to close.
            // Returning the base result leaves the decision to dismiss with the popup class.
            override fun onBeforeDismiss(): Boolean {
                val animator = ValueAnimator.ofFloat(180f, 0f)
                animator.duration = 300
                animator.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Float
                    proto_list_filter_image.rotation = value
                }
                animator.start()
                return super.onBeforeDismiss()
            }
        })
        with(mPopupFromTop) {
            // Each entry carries a label, the request key and the value to send. Only the first
            // one is flagged true, which matches the `timeSort` of 1 set before the first load.
            val list = arrayListOf<PopupBean>(
                    PopupBean(getString(R.string.time_release), "timeSort", "1", true),
                    PopupBean(getString(R.string.price_from_high_to_low), "priceSort", "2"),
                    PopupBean(getString(R.string.price_from_low_to_high), "priceSort", "1")
            )
            setData(list)
        }
        //banner
        banner.setDelayTime(4000)
        // A banner click is delivered to `OnBannerClick` on this activity.
        banner.setOnBannerListener(this)
        banner.setIndicatorGravity(6)
        banner.setBannerStyle(1)

        //recyclerView
        val layoutManager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // `GAP_HANDLING_NONE` stops the staggered layout from moving items between spans to fill
        // gaps.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration3(dp2px(14), dp2px(10)))
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null
        recyclerView.setItemViewCacheSize(40)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                  // Receives the first completely visible position for each of the two spans.
                  val positions = IntArray(2)
                layoutManager.findFirstCompletelyVisibleItemPositions(positions)

                // When scrolling stops with item 1 at the top of either span, the decorations are
                // recomputed so that its spacing is redrawn.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (positions[0] == 1 || positions[1] == 1) {
                        recyclerView.invalidateItemDecorations()
                    }
                }


            }
        })
        // Binding attaches `mAdapter` to the grid, and item taps are handled by `onItemClick`.
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnItemClickListener(this)
        swipeRefresh.setOnRefreshLoadMoreListener(this)

        // This overwrites the initial `timeSort` of 2 before the first request, so the first page
        // loads sorted by release time.
        map.put("timeSort", 1)
        page.loadPage(true)

        updateBanner()
    }

    override fun onResume() {
        super.onResume()
        // Requests the joined auctions each time the activity resumes, including its first start,
        // so the row reflects changes made on other screens.
        myJoinAuction()
    }

    /**
     * 更新banner
     */
    private fun updateBanner() {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .bannerList(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<BannerInfo>>(errorHandler) {
                    override fun onNext(bannerInfoList: List<BannerInfo>) {
                        mBannerInfos.clear()
                        mBannerInfos.addAll(bannerInfoList)
                        banner_layout.visibility = if (mBannerInfos.isEmpty()) View.GONE else View.VISIBLE
                        val images = mutableListOf<ViewItemBean>()
                        mBannerInfos.forEach {
                            images.add(ViewItemBean(it.imgUrl))
                        }
                        banner.setImages(images).setImageLoader(LocalImageLoader()).start()
                    }
                })
    }

    /**
     * 参加拍卖
     */
    private fun myJoinAuction() {
        // This local map shadows the `map` field and is sent only with `type` 4. The paging
        // parameters are therefore never included here.
        val map = mutableMapOf<String, Any>()
        map["type"] = 4
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .auctionMy(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<AuctionMy>>(errorHandler) {
                    override fun onNext(auctionMy: List<AuctionMy>) {
                        // The joined-auctions section is hidden when the response is empty.
                        three.visibility = if(auctionMy.isEmpty()) View.GONE else View.VISIBLE
                        mJoinList.clear()
                        mJoinList.addAll(auctionMy)
                        mJoinAdapter.notifyDataSetChanged()
                    }

                    // The empty override keeps errors from reaching the error handler, so a failed
                    // request leaves the row with its previous content.
                    override fun onError(t: Throwable) {

                    }
                })
    }

    override fun selectItem(data: PopupBean) {
        // Clearing the map removes the previous sort key. For example, picking "high to low"
        // leaves only `priceSort`=2, and `load` then adds `pageNumber` and `pageSize`.
        this.map.clear()
        this.map.put(data.requestName, data.requestValue)
        // Reloads from the first page so that results under the new sort replace the old list
        // instead of being appended to it.
        page.loadPage(true)
        proto_list_filter_text.setText(data.name)
    }

    /**
     * The popup is built on first use, which happens in `initData` when the dismiss listener and
     * the data are set.
     */
    val mPopupFromTop by lazy { BasePopupFromTop(activity, this) }

    override fun OnBannerClick(position: Int) {
        // This guard returns when no banner data has arrived yet. Otherwise the position indexes
        // `mBannerInfos`.
        if (mBannerInfos.size == 0) return
        val bannerInfo = mBannerInfos[position]
        PageUtils.jumpRouter(activity, bannerInfo.type, bannerInfo.content)

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The tapped product is taken from `mList` at the same position as in the adapter, which
        // is bound to that list.
        AdapterDataFactory.doAction(activity, mList[position])

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reloads the first page and requests the banner again.
        page.loadPage(true)
        updateBanner()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Asks the pager for the next page, which `load` then appends.
        page.loadPage(false)
    }


    /**
     * Supplies the layout that the synthetic view properties used above are read from.
     */
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.auction_activity_list
}
