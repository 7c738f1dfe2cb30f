/*
 * Shows the outcome of an operation, choosing its message and second button from resultType, above
 * a two-column staggered list of recommended prototypes loaded page by page. The router fills the
 * four injected fields, and initData then reads them to set the text and the button targets. Next,
 * initRecycler binds the adapter, and only then is the first page requested. The page loader and
 * the adapter share mList: each loaded page clears it on the first page or appends, then notifies
 * the adapter, and the refresh layout's load-more listener asks the page for the next batch.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration3
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.HashMap

@Route(path = "/PAGE/prssoduct/operate/result")
class OperateResultActivity : MySupportActivity<IPresenter>() {

    /**
     * When null or empty, the order button opens a home list instead of an order detail.
     */
    @JvmField
    @Autowired(name = "KEY_ID")
    var orderId: String? = null
    /**
     * Read only when resultType is 3, where 31 sends the order button through a buy-demand order
     * fetch.
     */
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var orderType = 0
    /**
     * Chooses the message: 1 already applied, with the order button hidden; 2 redemption, where
     * the button opens the card list; 3 sold; any other value means paid.
     */
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var resultType = 0

    /**
     * Picks the business home over the buy home when there is no order id.
     */
    @JvmField
    @Autowired(name = "KEY_BOOLEAN")
    var business = false

    /**
     * Filled in place by the page loader; the adapter is built on this same list, so changes show
     * after notifyDataSetChanged.
     */
    private val mList: MutableList<ProtoInfo> by lazy { ArrayList<ProtoInfo>() }
    private val mAdapter: ProductRecommendAdapter by lazy { ProductRecommendAdapter(mList) }

    private val page: IPage by lazy {

        object : Page1() {
            /**
             * Sends the given page number and size as the request map for the recommendation call.
             */
            override fun load(pageNumber: Int, count: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = count

                repositoryManager.obtainRetrofitService(ProductService::class.java).protoTypeRecommend(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@OperateResultActivity))
                        .subscribe(object : ErrorHandleSubscriber<List<ProtoInfo>>(errorHandler) {
                            override fun onNext(protos: List<ProtoInfo>) {
                                // A first page replaces the list, and later pages append to it.
                                if (isFirstPage()) mList.clear()
                                mList.addAll(protos)
                                mAdapter.notifyDataSetChanged()
                                // Passes true when the batch is shorter than pageSize, so 7 items
                                // against a size of 10 counts as the last page.
                                findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(protos.size < pageSize)
                                // An empty batch finishes loading with false.
                                page.finishLoad(protos.isNotEmpty())
                            }

                            // Loading is ended as a failure before the shared error handler sees
                            // the throwable.
                            override fun onError(t: Throwable) {
                                page.finishLoad(false)
                                findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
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

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_operate_result
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        // Any resultType other than 1, 2 or 3 falls to the payment success text.
        findViewById<TextView>(R.id.result_text).text = getString(when (resultType) {
            1 -> R.string.already_applied
            2 -> R.string.redemption_success
            3 -> R.string.sold_success
            else -> R.string.pay_success
        })
        findViewById<TextView>(R.id.result_btn_home).setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/home").navigation()
        }
        findViewById<TextView>(R.id.result_btn_order).setOnClickListener {
            // A redemption always opens tab 1 of the card list and returns before the order id is
            // checked.
            if (resultType == 2) {
                //跳转优惠券列表
                ARouter.getInstance().build("/PAGE/mine/card")
                        .withInt("KEY_POSITION", 1)
                        .navigation(activity, LoginNavigationCallbackImpl())
                return@setOnClickListener
            }
            // Without an id there is no order to open, so the matching home list is shown with
            // KEY_TYPE -1.
            if (orderId.isNullOrEmpty()) {
                ARouter.getInstance().build(if (business) "/PAGE/business/home" else "/PAGE/buy/home")
                        .withInt("KEY_TYPE", -1)
                        .navigation(activity, LoginNavigationCallbackImpl())
                return@setOnClickListener
            }
            if (resultType == 3) {
                // For type 31 only the id is known, so the order is fetched first and the whole
                // object is passed to the next page.
                if (orderType == 31) {
                    //跳转求购卖货订单详情
                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                            .buyDemandOrder(orderId!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                                override fun onNext(t: BuyDemandOrder) {
                                    super.onNext(t)
                                    ARouter.getInstance().build("/PAGE/buymemand/sells")
                                            .withObject("KEY_OBJECT", t)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                }
                            })
                } else {
                    //跳转卖货订单详情
                    ARouter.getInstance().build("/PAGE/order/detail/sell")
                            .withString("KEY_ID", orderId)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            } else {
                //跳转订单详情
                ARouter.getInstance().build("/PAGE/order/detail")
                        .withString("KEY_ID", orderId)
                        .navigation(activity, LoginNavigationCallbackImpl())
            }
        }

        // An applied result has no order to show, so its button is hidden.
        findViewById<TextView>(R.id.result_btn_order).visibility = if (resultType == 1) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.result_btn_order).text = getString(if (resultType == 2) R.string.check_in_card_box else R.string.check_the_order)
        // Each load-more gesture asks for the next page, not a refresh.
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnLoadMoreListener {
            page.loadPage(isRefresh = false)
        }

        initRecycler()
        // Runs after initRecycler so results land in an adapter that is already bound to its list.
        page.loadPage(isRefresh = true)
    }

    private fun initRecycler() {

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With no gap handling, items keep their columns and are not shuffled to fill gaps.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE   //不处理
        findViewById<RecyclerView>(R.id.product_recommend_recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.product_recommend_recycler).addItemDecoration(GridSpacingItemDecoration3(dp2px(14), dp2px(10)))
        findViewById<RecyclerView>(R.id.product_recommend_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.product_recommend_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.product_recommend_recycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // One slot for each of the two spans.
                val firstVisible = IntArray(2)
                layoutManager.findFirstCompletelyVisibleItemPositions(firstVisible)
                // When scrolling stops with position 1 fully visible first in either column, the
                // decorations are redrawn so the spacing is worked out again for the top rows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisible[0] == 1 || firstVisible[1] == 1)) {
                    findViewById<RecyclerView>(R.id.product_recommend_recycler).invalidateItemDecorations()
                }
            }
        })
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.product_recommend_recycler))
        // Shown when mList has no items, for example after an empty first page.
        mAdapter.setEmptyView(EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(getString(R.string.no_content))
        })
        // Opens the product at the tapped position, using that entry's id from the shared list,
        // with KEY_TYPE 2.
        mAdapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", mList[position].id)
                    .withInt("KEY_TYPE", 2).navigation()
        }
    }

}
