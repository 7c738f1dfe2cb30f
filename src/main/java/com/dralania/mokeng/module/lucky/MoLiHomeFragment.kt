/*
 * Builds a home screen with a banner carousel, a horizontal strip of single-select categories and
 * a two-column product feed that pages in as the user scrolls or pulls. initData looks up views
 * from the layout inflated in initView, using !! on several of them, so those ids must exist in
 * that layout. It then sets up click handlers, the banner, the feed list through initBottom and
 * the category strip, and finally starts the category, first-page and banner requests. All feed
 * queries share the mutable map: category clicks write classifyIds into it, and each page load
 * adds paging fields before calling productList, so a load-more keeps the current filter. Feed
 * results go through AdapterDataFactory into mList, which backs mAdapter, and every load reports
 * back to both the page object and the refresh layout.
 */
package com.dralania.mokeng.module.lucky

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.data.entity.ProductInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.LocalImageLoader
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration1
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.addOnPreloadListener
import com.dralania.mokeng.module.newversion.adapter.MoliTypeAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.utils.ViewItemBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class MoLiHomeFragment : MySupportFragment<IPresenter>(), OnBannerListener {

    companion object {
        fun newInstance(): MoLiHomeFragment {
            return MoLiHomeFragment()
        }
    }

    /**
     * Backs mAdapter and is indexed by feed clicks; a first-page result replaces its contents and
     * later pages append to it.
     */
    internal val mList by lazy {
        mutableListOf<CommentProduct>()
    }

    internal val mAdapter by lazy {
        CommentProductAdapter(mList)
    }

    private val typeAdapter by lazy {
        MoliTypeAdapter(typeList)
    }

    private val typeList by lazy {
        mutableListOf<AuctionProductType>()
    }

    /**
     * Query parameters shared by every productList call; they persist between loads, so
     * classifyIds stays set until the next category click replaces it.
     */
    internal val map by lazy {
        mutableMapOf<String, Any>()
    }

    /**
     * Last banner response; OnBannerClick indexes into it, and a pull-to-refresh re-requests
     * banners only while it is empty.
     */
    private val mBannerInfos by lazy {
        mutableListOf<BannerInfo>()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.moli_fragment_home, container, false)
    }

    internal val page: IPage by lazy {
        object : Page1() {
            /**
             * Page1 calls this with the page number and size to fetch; the values are written into
             * the shared map next to the current filter.
             */
            override fun load(pageNumber: Int, size: Int) {
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["filterType"] = 1
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .productList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@MoLiHomeFragment as Lifecycleable))
                        .subscribe(object : ErrorHandleSubscriber<List<ProductInfo>>(errorHandler) {
                            override fun onNext(products: List<ProductInfo>) {
                                // A first-page load replaces the feed, so a refresh or a category
                                // change discards the old items instead of appending to them.
                                if (isFirstPage) mList.clear()
                                mList.addAll(AdapterDataFactory.fromProduct(products))
                                mAdapter.notifyInserted(products.size)
                                // hideLoading gets true when the page came back short: with a
                                // pageSize of 10 and 7 products returned, 7 < 10 passes true.
                                view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(products.size < pageSize)
                                // An empty page reports false to finishLoad, while any non-empty
                                // page reports true.
                                finishLoad(products.isNotEmpty())
                            }

                            override fun onError(t: Throwable) {
                                // The page state and the refresh layout are both closed before the
                                // default handler runs, so a failed request does not leave the
                                // spinner showing.
                                finishLoad(false)
                                view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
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
        view?.findViewById<ImageView>(R.id.moli_ranking)?.setOnClickListener {
            ARouter.getInstance().build("/PAGE/ranking")
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        view?.findViewById<ImageView>(R.id.moli_chat)?.setOnClickListener {
            // Chat needs a cached UserInfo; without one it starts the login flow and returns
            // before opening customer service.
            if (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo? == null) {
                LoginNavigationCallbackImpl.login()
                return@setOnClickListener
            }
            activity?.let { it1 -> WeiXinHelper.customerService(it1) }
        }
        // The delay between slides is 4000 ms, and every banner click is routed to OnBannerClick
        // on this fragment.
        view?.findViewById<Banner>(R.id.banner)!!.setDelayTime(4000)
        view?.findViewById<Banner>(R.id.banner)!!.setOnBannerListener(this)
        view?.findViewById<Banner>(R.id.banner)!!.setIndicatorGravity(6)
        view?.findViewById<Banner>(R.id.banner)!!.bannerStyle = 1
        initBottom()
        view?.findViewById<RecyclerView>(R.id.moli_type_recycler)!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(R.id.moli_type_recycler)!!.addItemDecoration(HorizontalSpacingItemDecoration1(16.dp2px(), 8.dp2px()))
        typeAdapter.bindToRecyclerView(view?.findViewById(R.id.moli_type_recycler))
        // Clicking the category that is already selected returns early, so it does not trigger a
        // reload.
        typeAdapter.setOnItemClickListener { _, _, position ->
            if (typeList[position].selected) return@setOnItemClickListener
            // Clears every flag so that exactly one category is selected after the next line.
            typeList.map { it.selected = false }
            typeList[position].selected = true
            typeAdapter.notifyDataSetChanged()
            map.remove("classifyIds")
            val sb = StringBuilder()
            // Joins the selected ids with a trailing comma, which the next step drops; with one
            // selected id 5 the builder holds "5," and classifyIds becomes "5".
            typeList.filter { it.selected }.forEach {
                sb.append(it.id).append(",")
            }
            if (sb.isNotEmpty()) {
                map["classifyIds"] = sb.toString().substringBeforeLast(",")
            }
            // Reloads from the first page, so the new filter replaces the feed instead of
            // appending to it.
            page.loadPage(true)
        }
        // The category list and the first feed page are requested in parallel, and this first page
        // is loaded before any classifyIds has been set.
        classify()
        page.loadPage(true)

        requestBanner()
    }

    private fun classify() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .moLiClassify(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Marks the first category as selected before the list reaches the UI; an
                    // empty result throws here, and the error goes to the subscriber's error path.
                    it.result[0].selected = true
                    it.result
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
                .subscribe(object : ProgressSubscriber<List<AuctionProductType>>(activity, errorHandler) {
                    override fun onNext(info: List<AuctionProductType>) {
                        super.onNext(info)
                        // Replaces the strip's contents in place, because typeAdapter holds this
                        // same list instance.
                        typeList.clear()
                        typeList.addAll(info)
                        typeAdapter.notifyDataSetChanged()
                    }
                })
    }

    @Suppress("DEPRECATION")
    private fun initBottom() {
        val manager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With GAP_HANDLING_NONE the staggered manager does not move items between columns to fill
        // gaps.
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = manager
        // Adds the spacing only when no decoration exists yet, so running this setup again does
        // not stack the spacing.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView)!!.itemDecorationCount == 0) {
            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(
                    GridSpacingItemDecoration3(8.dp2px(), 8.dp2px())
            )
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.setHasFixedSize(true)
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.itemAnimator = null
        // Keeps up to 40 off-screen item views cached instead of the RecyclerView default.
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.setItemViewCacheSize(40)

        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Holds one slot per span, the first completely visible position in each of the
                // two columns.
                val intArray = IntArray(2)
                manager.findFirstCompletelyVisibleItemPositions(intArray)
                //解决和firstItem重叠问题
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (intArray[0] == 1 || intArray[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }
        })
        // Loads the next page through the same page object that the refresh layout's load-more
        // uses.
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.addOnPreloadListener(preloadCount = 5) {
            page.loadPage(false)
        }
        mAdapter.bindToRecyclerView(view?.findViewById(R.id.recyclerView))
        mAdapter.setEmptyView(EmptyView(mContext))
        // The clicked position indexes mList, which is the list backing mAdapter.
        mAdapter.setOnItemClickListener { _, _, position ->
            AdapterDataFactory.doAction(activity, mList[position])
        }
        view?.findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page.loadPage(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page.loadPage(true)
                // Banners are fetched again only if the last request left none.
                if (mBannerInfos.isEmpty()) requestBanner()
            }
        })
    }

    /**
     * 获取轮播图
     *
     */
    private fun requestBanner() {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .bannerList(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.result
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
                .subscribe(object : ErrorHandleSubscriber<List<BannerInfo>>(errorHandler) {
                    override fun onNext(bannerList: List<BannerInfo>) {
                        mBannerInfos.clear()
                        mBannerInfos.addAll(bannerList)
                        //配置banner 是否显示
                        view?.findViewById<CardView>(R.id.banner_layout)?.visibility = if (mBannerInfos.isEmpty()) View.GONE else View.VISIBLE
                        val list = mutableListOf<ViewItemBean?>()
                        // Keeps the response order, so a click position from the carousel indexes
                        // the same entry in mBannerInfos.
                        mBannerInfos.forEach {
                            list.add(ViewItemBean(it.imgUrl))
                        }
                        //设置图片集合
                        view?.findViewById<Banner>(R.id.banner)?.setImages(list)
                                ?.setImageLoader(LocalImageLoader())
                                ?.start()
                    }
                })
    }

    override fun OnBannerClick(position: Int) {
        // Returns early when no banners are loaded, so the lookup below never indexes an empty
        // list.
        if (mBannerInfos.size == 0) {
            return
        }
        val info = mBannerInfos[position]
        // Type 2 goes to jumpLuck, type 1 to productJumpCheck and type 3 opens the web page with
        // content as KEY_URL; any other type does nothing.
        when (info.type) {
            2 -> PageUtils.jumpLuck(activity, info.content)
            1 -> PageUtils.productJumpCheck(activity, info.content)
            3 -> ARouter.getInstance().build("/PAGE/base/web")
                    .withString("KEY_URL", info.content)
                    .navigation()
        }
    }
}
