/*
 * Builds the auction home screen from four sections: a horizontal pager of auctions the user has
 * joined, up to three auction subjects with countdown timers, a banner carousel, and a paged
 * two-column grid of auction products with pull-to-refresh and load-more. Every request follows
 * the same path: a Retrofit service call runs on the io scheduler, is mapped to its result, is
 * bound to the fragment lifecycle, and on the main thread refills a backing list that its adapter
 * was built over. initData wires views and listeners once, lazyLoadData fetches the first grid
 * page and the banner, onResume refreshes joined auctions and subjects every time the screen
 * returns, and onRefresh reloads grid, banner and subjects. The page object holds the grid's
 * paging state, and onDestroy stops the adapters' timers.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.AppBarLayout
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionMy
import com.dralania.mokeng.app.data.entity.newversion.AuctionSubject
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.LocalImageLoader
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration6
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.data.entity.newversion.Auction
import com.dralania.mokeng.module.auction.adapter.AuctionListJoinAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionSubjectAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.utils.ViewItemBean
import com.zbc.mwkdialog.MessageDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Date

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * The fragment is itself the grid's item-click listener, the SmartRefreshLayout's refresh and
 * load-more listener, and the banner's click listener, and it registers itself for each in
 * initData.
 */
class AuctionListFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener, OnBannerListener {

    private val mJoinList by lazy { mutableListOf<AuctionMy>() } // 已参与的拍卖会列表
    /**
     * The adapter is built over mJoinList, so the list is cleared and refilled in place rather
     * than replaced, and positions in click callbacks index straight into it.
     */
    private val mJoinAdapter by lazy { AuctionListJoinAdapter(mJoinList) } // 已参与的拍卖会列表

    private val mSubjectList by lazy { mutableListOf<AuctionSubject>() } // 拍卖专场列表
    private val mSubjectAdapter by lazy { AuctionSubjectAdapter(mSubjectList) } // 拍卖专场列表

    /**
     * Kept so OnBannerClick can map a clicked slide back to its type and content; only
     * updateBanner fills it.
     */
    private val mBannerInfos by lazy { mutableListOf<BannerInfo>() }

    /**
     * Grid rows built from Auction results by AdapterDataFactory; onItemClick indexes this list by
     * adapter position.
     */
    private val mList by lazy { mutableListOf<CommentProduct>() }
    private val mAdapter by lazy { CommentProductAdapter(mList) }

    /**
     * Paging state for the grid: loadPage(true) comes from lazyLoadData and onRefresh,
     * loadPage(false) from onLoadMore, and Page1 calls load with the page number and page size to
     * fetch.
     */
    private val page: IPage by lazy {
        object : Page1() {
            /**
             * 加载列表
             *
             * @param pageNumber 要加载的页码
             */
            override fun load(pageNumber: Int, size: Int) {
                // The request sends only the paging fields, under the keys pageNumber and
                // pageSize.
                val map = hashMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .auctionList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@AuctionListFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<Auction>>(errorHandler) {
                        override fun onNext(auctions: List<Auction>) {
                            // On the first page the old rows are dropped and the list is scrolled
                            // to the top, so a refresh replaces the content instead of appending
                            // to it.
                            if (isFirstPage()) {
                                mList.clear()
                                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                            }
                            mList.addAll(AdapterDataFactory.fromAuction(auctions))
                            // Timers are reset to the current time before the new rows are
                            // announced, so their countdowns start from now.
                            mAdapter.reSetTimer(Date())
                            // The inserted count is the number of fetched auctions, announced as
                            // the tail of mList after the addAll above.
                            mAdapter.notifyInserted(auctions.size)
                            // Passes true when a page comes back short, e.g. a pageSize of 10 with
                            // 7 results gives true and 10 results give false.
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(auctions.size < pageSize)
                            // An empty page reports false to finishLoad, a non-empty one true.
                            page.finishLoad(auctions.isNotEmpty())
                        }

                        // Loading is closed with false on both the page object and the refresh
                        // layout before the default error handling runs.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                            super.onError(t)
                        }

                        // Completion finishes the load again after onNext.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }


    /**
     * Timers are cancelled and removed before super so the subject and grid countdowns stop with
     * the fragment; the joined adapter has no timer calls here.
     */
    override fun onDestroy() {
        mAdapter.cancelAllTimers()
        mAdapter.removeTimer()
        mSubjectAdapter.cancelAllTimers()
        mSubjectAdapter.removeTimer()
        super.onDestroy()
    }

    /**
     * Joined auctions and subjects reload on every resume, so states changed on another screen
     * show up on return; onRefresh does not reload joined auctions.
     */
    override fun onResume() {
        super.onResume()
        myJoinAuction()
        getSubject()
    }

    // 拍卖专场
    private fun getSubject() {
        // Requests 4 subjects but shows at most 3; the fourth only decides whether "more" is
        // visible. For example, 4 results give 3 rows with "more" shown, and 2 results give 2 rows
        // with "more" hidden, while an empty result hides the whole section.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionSubject(mutableMapOf<String, Any>("pageNumber" to 1, "pageSize" to 4))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<AuctionSubject>>(errorHandler) {
                override fun onNext(auctionSubject: List<AuctionSubject>) {
                    requireView().findViewById<LinearLayout>(R.id.four).visibility = if (auctionSubject.isEmpty()) View.GONE else View.VISIBLE
                    requireView().findViewById<TextView>(R.id.auction_subject_more).visibility = if (auctionSubject.size > 3) View.VISIBLE else View.GONE
                    mSubjectList.clear()
                    mSubjectList.addAll(auctionSubject.take(3))
                    mSubjectAdapter.reSetTimer(Date())
                    // The count matches take(3), so the adapter is told exactly how many rows were
                    // added.
                    mSubjectAdapter.notifyInserted(auctionSubject.size.coerceAtMost(3))
                }

                // Overridden without calling super, so errors here skip errorHandler and the
                // section keeps its previous content.
                override fun onError(t: Throwable) {
                }
            })
    }

    /**
     * Requests banners with the argument 3 and subscribes with plain Consumers rather than
     * ErrorHandleSubscriber; the error consumer does nothing.
     */
    private fun updateBanner() {
        repositoryManager.obtainRetrofitService(CommonService::class.java).bannerList(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : Consumer<List<BannerInfo>> {
                override fun accept(orderListInfos: List<BannerInfo>) {
                    mBannerInfos.clear()
                    mBannerInfos.addAll(orderListInfos)
                    // The banner card is hidden when no banners come back.
                    requireView().findViewById<CardView>(R.id.banner_layout).visibility = if (mBannerInfos.isEmpty()) View.GONE else View.VISIBLE
                    val images = mutableListOf<ViewItemBean>()
                    mBannerInfos.forEach {
                        images.add(ViewItemBean(it.imgUrl))
                    }
                    // Only image URLs go to the banner; the delay, listener, indicator and style
                    // set in initData must already be in place when start is called here.
                    requireView().findViewById<Banner>(R.id.banner).setImages(images).setImageLoader(LocalImageLoader()).start()
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                }
            })
    }

    /**
     * Requests the joined auctions with type 4 and replaces the whole list with the result, hiding
     * the section when it is empty.
     */
    private fun myJoinAuction() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .auctionMy(mutableMapOf<String, Any>("type" to 4))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<AuctionMy>>(errorHandler) {
                override fun onNext(auctionMy: List<AuctionMy>) {
                    requireView().findViewById<LinearLayout>(R.id.three).visibility = if (auctionMy.isEmpty()) View.GONE else View.VISIBLE
                    mJoinList.clear()
                    mJoinList.addAll(auctionMy)
                    // Errors are handled like getSubject's, with no super call, so the old list
                    // stays on screen.
                    mJoinAdapter.notifyInserted(auctionMy.size)
                }

                override fun onError(t: Throwable) {
                }
            })
    }

    /**
     * An empty list returns early; otherwise the position indexes mBannerInfos directly and its
     * type and content go to PageUtils.jumpRouter.
     */
    override fun OnBannerClick(position: Int) {
        if (mBannerInfos.size == 0) return
        PageUtils.jumpRouter(activity, mBannerInfos[position].type, mBannerInfos[position].content)
    }

    /**
     * The clicked grid row is passed as is to AdapterDataFactory.doAction, which decides what the
     * row opens.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        AdapterDataFactory.doAction(activity, mList[position])
    }

    /**
     * Reloads the grid from page one and refreshes the banner and subjects together.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
        updateBanner()
        getSubject()
    }

    /**
     * Asks the page object for the next page, which load then appends.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.auction_fragment_list, container, false)
    }

    /**
     * All setup runs once on the inflated view; lists stay empty until lazyLoadData, onResume or a
     * refresh fetches them.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // 已参与
        requireView().findViewById<RecyclerView>(R.id.auction_list_join_recycler).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Snaps the horizontal joined list so one card settles in place after each swipe.
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById(R.id.auction_list_join_recycler))
        mJoinAdapter.bindToRecyclerView(requireView().findViewById(R.id.auction_list_join_recycler))
        mJoinAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Tapping a joined card routes with type 8 and that auction's id.
                PageUtils.jumpRouter(activity, 8, mJoinList[position].id)
            }
        }
        mJoinAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // A child click inside a joined card opens the bidding hall for that auction,
                // passing its id as KEY_ID and navigating through LoginNavigationCallbackImpl.
                ARouter.getInstance().build("/PAGE/auction/biddinghall")
                    .withString("KEY_ID", mJoinList[position].id)
                    .navigation(activity, LoginNavigationCallbackImpl())
            }
        }
        requireView().findViewById<RecyclerView>(R.id.auction_list_join_recycler).addItemDecoration(GridSpacingItemDecoration6(16.dp2px()))

        // 全部-点击查看我参与的拍卖会列表
        requireView().findViewById<TextView>(R.id.auction_list_join_more).setOnClickListener {
            // KEY_POSITION is 1 when any joined auction has state 1, otherwise 0.
            ARouter.getInstance().build("/PAGE/auction/my")
                .withInt("KEY_POSITION", if (mJoinList.any { it.state == 1 }) 1 else 0)
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        // 拍卖专场
        requireView().findViewById<TextView>(R.id.auction_subject_more).setOnClickListener {
            // 专场列表
            ARouter.getInstance().build("/PAGE/auction/subject/list").navigation(activity, LoginNavigationCallbackImpl())
        }
        // Subjects use a vertical linear list, unlike the horizontal joined pager.
        requireView().findViewById<RecyclerView>(R.id.auction_subject_recycler).layoutManager = LinearLayoutManager(activity)
        mSubjectAdapter.bindToRecyclerView(requireView().findViewById(R.id.auction_subject_recycler))
        mSubjectAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Tapping a subject opens its detail page with the subject id as KEY_ID.
                ARouter.getInstance().build("/PAGE/auction/subject").withString("KEY_ID", mSubjectList[position].id).navigation(activity, LoginNavigationCallbackImpl())
            }
        }
        mSubjectAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The reminder request sends the subject id with flag 1; a result of 1 shows the
                // confirmation dialog, any other value shows the cancel toast, and either way the
                // result is stored into isRemind and every row is redrawn.
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .auctionRemind(mSubjectList[position].id, 1) // 加入提醒
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@AuctionListFragment))
                    .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                        override fun onNext(t: Int) {
                            super.onNext(t)
                            if (t == 1) {
                                // 加入提醒
                                MessageDialog.Builder(activity)
                                    .setTitle(R.string.remind_setting_success)
                                    .setMessage(R.string.auction_remind_tips)
                                    .setConfirm(R.string.i_see)
                                    .setCancel(null)
                                    .show()
                            } else {
                                this@AuctionListFragment.showToast(R.string.cancel_remind_setting_success)
                            }
                            mSubjectList[position].isRemind = t
                            mSubjectAdapter.notifyDataSetChanged()
                        }

                    })
            }
        }

        // Slides advance every 4000 ms.
        requireView().findViewById<Banner>(R.id.banner).setDelayTime(4000)
        // 设置参数，需在start()之前
        requireView().findViewById<Banner>(R.id.banner).setOnBannerListener(this)
        // These values go to the Banner library as given: indicator gravity 6 and banner style 1.
        requireView().findViewById<Banner>(R.id.banner).setIndicatorGravity(6)
        requireView().findViewById<Banner>(R.id.banner).setBannerStyle(1)

        // Two columns in a vertical staggered grid; the layout manager must stay a
        // StaggeredGridLayoutManager subtype for the reflective call below.
        val recyclerViewLayoutManager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = recyclerViewLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingItemDecoration3(8.dp2px(), 8.dp2px()))
        // Disabling the item animator keeps rows from animating when whole pages are inserted or
        // timers refresh.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // 设置item的缓存数量（默认是2）
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(40)

        // 滚动时通过反射强制调用 StaggeredGridLayoutManager 的 checkForGaps
        val checkForGapsMethod = StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps")
        // checkForGaps is not public, so it is made accessible once here and then invoked on every
        // scroll callback against the grid's layout manager.
        checkForGapsMethod.isAccessible = true
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkForGapsMethod.invoke(recyclerView.layoutManager)
            }
        })
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        // Grid clicks go to this fragment's onItemClick.
        mAdapter.onItemClickListener = this

        // 下拉刷新和加载更多
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
    }

    /**
     * The first grid page and the banner load here; subjects and joined auctions come from
     * onResume.
     */
    override fun lazyLoadData() {
        page.loadPage(true)
        updateBanner()
    }

    /**
     * 刷新布局
     */
    fun refreshLayout() {
        // Public so a host can bring the list back to the top: expand the app bar, stop any fling
        // in progress, then smooth scroll the grid to its first row.
        requireView().findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(true) // 置于顶部
        requireView().findViewById<RecyclerView>(R.id.recyclerView).stopScroll() // 停止滚动事件
        requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0) // 回到顶部
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads nothing from a Bundle.
         */
        fun newInstance() = AuctionListFragment()
    }
}
