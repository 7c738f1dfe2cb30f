/*
 * Shows transfer listings in a two-column staggered grid, loaded page by page from
 * ProductService.transList through the lazily built page object. Refresh, load-more, preload and a
 * bus event all reach page.loadPage, and page.load sends the request. Each reply is converted by
 * AdapterDataFactory.fromTrans into mList, the same list mAdapter renders, so the list changes
 * together with the adapter notification. initData looks up every view through requireView(), so
 * it needs the view made by initView. An image tagged sell opens a small popup whose one entry
 * routes to another page.
 */
package com.dralania.mokeng.module.lucky

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.addOnPreloadListener
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.utils.FullyStaggeredGridLayoutManager
import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupSlideSmall
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

import razerdp.basepopup.BasePopupWindow

class TransHomeFragment : MySupportFragment<IPresenter>() {

    /**
     * Backing list shared with mAdapter. page.load clears it for a first page and otherwise
     * appends to it.
     */
    private val mList by lazy { mutableListOf<CommentProduct>() }

    private val mAdapter: CommentProductAdapter by lazy { CommentProductAdapter(mList) }

    /**
     * The layout must contain the sell, recyclerView and swipeRefresh ids, because initData and
     * the load callbacks look them up by id.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.trans_fragment_home, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.sell).setOnClickListener {
            // A new popup with a single entry is built on every click. Choosing the entry
            // dismisses the popup before routing with LoginNavigationCallbackImpl as the
            // navigation callback.
            val small = PopupSlideSmall(context)
            val list = mutableListOf<PopupBean>()
            list.add(PopupBean("上架转让", R.mipmap.ic_release_sale))
            small.setData(list)
            small.setListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    small.dismiss()
                    ARouter.getInstance().build("/PAGE/blindBox/trans").navigation(context,
                            LoginNavigationCallbackImpl())
                }
            })
            small.popupGravityMode = BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR
            small.popupGravity = Gravity.BOTTOM
            small.showPopupWindow(requireView().findViewById<ImageView>(R.id.sell))
        }
        val manager = FullyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE keeps the manager from moving items between the two spans to close
        // gaps.
        manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        // The count check adds the 8dp spacing decoration only if no decoration is present yet, so
        // running this again on the same view does not stack spacing.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3(8.dp2px(), 8.dp2px()))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // With no item animator, appended items appear without change animations.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(40)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Refresh the spacing once scrolling stops with the second item fully visible at the top
                val firstArray = IntArray(2)
                // The array has two slots because the manager has two spans. Each slot receives
                // the first fully visible position in that span. For example, [0, 1] matches
                // because span two starts with item 1.
                manager.findFirstCompletelyVisibleItemPositions(firstArray)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstArray[0] == 1 || firstArray[1] == 1)) {
                    recyclerView.invalidateItemDecorations()
                }
            }
        })
        // The preload callback requests a non-first page, the same call that load-more makes.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnPreloadListener(5) {
            page.loadPage(false)
        }
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.setEmptyView(EmptyView(mContext))
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // i indexes mList directly, which works because mList is the adapter's own data
                // list.
                ARouter.getInstance().build("/PAGE/product/bounty/mokeng2").withString("KEY_ID", mList[i].id).navigation(activity, LoginNavigationCallbackImpl())
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // true asks for the first page again, so onNext clears mList. load-more below
                // passes false and appends.
                page.loadPage(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page.loadPage(false)
            }
        })
        // Initial load on view setup, treated as a first page.
        page.loadPage(true)
    }

    /**
     * Built lazily on first use. Page1 calls load with the page number and size to fetch.
     */
    private val page: com.dralania.mokeng.app.utils.page.IPage by lazy {
        object : com.dralania.mokeng.app.utils.page.Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = mutableMapOf<String, Any>()
                map.put("pageNumber", pageNumber)
                map.put("pageSize", size)
                // type is always sent as 0. Only the page number and size vary between requests.
                map.put("type", 0)
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .transList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map {
                            // Only the result list of the response reaches the subscriber.
                            it.result
                        }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@TransHomeFragment))
                        .subscribe(object : ErrorHandleSubscriber<MutableList<LuckInfo>>(errorHandler) {
                            override fun onNext(luckInfos: MutableList<LuckInfo>) {
                                if (isFirstPage()) {
                                    // Clearing only on the first page makes a refresh replace the
                                    // grid, while later pages are appended.
                                    mList.clear()
                                }
                                mList.addAll(AdapterDataFactory.fromTrans(luckInfos))
                                mAdapter.notifyInserted(luckInfos.size)
                                // The flag is true when the page came back short. For example, 12
                                // items with a pageSize of 20 gives true, and a full page of 20
                                // gives false.
                                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(luckInfos.size < pageSize)
                                // An empty reply passes false. Any non-empty reply passes true.
                                page.finishLoad(luckInfos.isNotEmpty())
                            }

                            // Paging state and the refresh layout are reset before super.onError
                            // hands the error to errorHandler.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                                super.onError(t)
                            }

                            // Runs after onNext, closing the paging state again once the
                            // stream ends.
                            override fun onComplete() {
                                super.onComplete()
                                page.finishLoad()
                            }
                        })
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): TransHomeFragment = TransHomeFragment()
    }

    /**
     * A String posted on the event bus with this tag reloads the first page. The message content
     * is ignored.
     */
    @Subscriber(tag = "123")
    fun event(message: String) {
        page.loadPage(true)
    }
}
