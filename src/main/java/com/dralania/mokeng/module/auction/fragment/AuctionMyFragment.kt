/*
 * Shows a paged list of auction entries filtered by one auction state and one role, loaded through
 * ProductService.auctionMy, and sends taps on a row or its buttons to other screens chosen by
 * state codes. newInstance stores both values as arguments, and initData reads them back and wires
 * the list, the empty view and the refresh listener. Resume, pull-to-refresh and load-more all go
 * through the lazy page object. Its load callback fills mList, the same list the adapter holds, so
 * the first page replaces the rows and later pages append to them.
 */
package com.dralania.mokeng.module.auction.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.AuctionMy
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.auction.adapter.AuctionMyAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 拍卖 我的 列表
 */
class AuctionMyFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {

    /**
     * 拍卖状态
     */
    private var auctionState = 0

    /**
     * 角色类型
     */
    private var roleType = 0

    companion object {
        /**
         * The roleType parameter comes first but is stored under KEY_ATTACH, and type is stored
         * under KEY_TYPE; initData reads the two back into roleType and auctionState.
         */
        fun newInstance(roleType: Int, type: Int): AuctionMyFragment {
            val fragment = AuctionMyFragment()
            fragment.arguments = bundleOf(
                "KEY_TYPE" to type,
                "KEY_ATTACH" to roleType
            )
            return fragment
        }
    }

    /**
     * The adapter is built on this same list, so the page callback only has to change mList and
     * call notifyDataSetChanged to update the screen.
     */
    private val mList by lazy { mutableListOf<AuctionMy>() }
    private val mAdapter by lazy {
        AuctionMyAdapter(mList)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.common_layout_recycler, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // When arguments exist but lack KEY_TYPE, the state becomes -1; it becomes 0 only when
        // there are no arguments at all.
        auctionState = arguments?.getInt("KEY_TYPE", -1) ?: 0
        roleType = arguments?.getInt("KEY_ATTACH") ?: 0

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        mAdapter.setEmptyView(EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
        })
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Setting pageSize to the current row count lets the first-page reload ask for every row
        // already shown, for example 30 after three pages of 10. The value is not reset
        // afterwards, so later short-batch checks compare against 30.
        if (mList.size > 0) {
            page.pageSize = mList.size
        }
        page.loadPage(true)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)

        // getItem may return null or a foreign type, and either case ends with an error toast
        // instead of navigation.
        if (item !is AuctionMy) {
            showToast(R.string.date_error)
            return
        }

        jump(item)
    }

    /**
     * 按拍卖状态跳转对应页面
     */
    private fun jump(item: AuctionMy) {
        // For state 3 the target depends on orderState: 1 opens wait-pay with orderId, 2 opens
        // order detail with infoOrderId, 3 opens the bond page, and any other value does nothing.
        // States 4 and 5 open the seller page, state 6 uses jumpAuctionBond2, and every other
        // state falls through to jumpRouter with 8.
        when (item.state) {
            3 -> {
                when (item.orderState) {
                    1 -> ARouter.getInstance().build("/PAGE/auction/waitpay").withString("KEY_ID", item.orderId).navigation(activity, LoginNavigationCallbackImpl())
                    2 -> ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID", item.infoOrderId).navigation(mContext, LoginNavigationCallbackImpl())
                    3 -> {
                        PageUtils.jumpAuctionBond(activity, item.id)
                    }
                }
            }
            4, 5 -> ARouter.getInstance().build("/PAGE/auction/seller").withString("KEY_ID", item.id).navigation(activity, LoginNavigationCallbackImpl())
            6 -> PageUtils.jumpAuctionBond2(activity, item.id)
            else -> PageUtils.jumpRouter(activity, 8, item.id)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)

        if (item !is AuctionMy) {
            showToast(R.string.date_error)
            return
        }

        when (view.id) {
            R.id.auction_my_btn_bidding -> {
                // State 5 goes to the seller page before orderState is checked. For other states,
                // orderState 0 opens the bidding hall, 1 opens the order page, 2 or 3 opens the
                // bond page, and any other value does nothing.
                if (item.state == 5) {
                    ARouter.getInstance().build("/PAGE/auction/seller").withString("KEY_ID", item.id)
                        .navigation(activity, LoginNavigationCallbackImpl())
                    return
                }
                when (item.orderState) {
                    0 -> ARouter.getInstance().build("/PAGE/auction/biddinghall").withString("KEY_ID", item.id)
                        .navigation(activity, LoginNavigationCallbackImpl())
                    // The order gets type 7 and a single one-unit Sku whose price, reservePrice
                    // and supplementPrice are all the item's nowPrice, so the order page sees the
                    // current bid as the unit price.
                    1 -> ARouter.getInstance()
                        .build("/PAGE/prssoduct/operate/order")
                        .withSerializable(
                            "KEY_OBJECT",
                            ProtoOrder(
                                pId = item.id,
                                type = 7,
                                sku = Sku(
                                    id = "-1", skuProperties = getString(R.string.auction_goods), price = item.nowPrice,
                                    reservePrice = item.nowPrice, supplementPrice = item.nowPrice,
                                    availableStock = 1, skuPicture = item.coverPic, productName = item.name
                                ),
                                expressType = item.expressType,
                                expressPrice = item.expressPrice,
                                orderId = item.orderId
                            )
                        ).navigation(activity, LoginNavigationCallbackImpl())
                    2, 3 -> PageUtils.jumpAuctionBond(activity, item.id)
                }
            }
            R.id.auction_my_btn_bond    -> {
                // This follows the same split as jump: only state 6 uses jumpAuctionBond2.
                if (item.state == 6) {
                    PageUtils.jumpAuctionBond2(activity, item.id)
                } else {
                    PageUtils.jumpAuctionBond(activity, item.id)
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // false continues from the current page, while onRefresh passes true to restart from the
        // first page.
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    /**
     * The page is created lazily on its first use in onResume, which runs after initData has set
     * auctionState and roleType, so load sends the values taken from the arguments.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, pageLimit: Int) {
                val map = HashMap<String, Any>()
                map.put("pageNumber", pageNumber)
                map.put("pageSize", pageLimit)
                map.put("type", auctionState)
                map.put("roleType", roleType)
                // The request runs on the io scheduler, and the callbacks run on the main thread.
                // The subscription is tied to this fragment's lifecycle through RxLifecycleUtils.
                repositoryManager.obtainRetrofitService(ProductService::class.java).auctionMy(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@AuctionMyFragment)).subscribe(object : ErrorHandleSubscriber<List<AuctionMy>>(errorHandler) {
                        override fun onNext(auctionMy: List<AuctionMy>) {
                            // Clearing only on the first page makes a refresh replace the rows
                            // instead of duplicating them.
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(auctionMy)
                            mAdapter.notifyDataSetChanged()
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.run {
                                // The flag is true when the batch is shorter than pageSize: with
                                // pageSize 10, seven rows give true and ten rows give false.
                                hideLoading(this, auctionMy.size < pageSize)
                            }
                            page.finishLoad(auctionMy.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // The page state and the refresh layout are reset before the inherited
                            // error handling runs.
                            page.finishLoad(false)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.run {
                                hideLoading(this, false)
                            }
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // This runs after onNext has already called finishLoad with a
                            // row-based value, and here it is called again with no argument.
                            page.finishLoad()
                        }
                    })
            }
        }
    }
}
