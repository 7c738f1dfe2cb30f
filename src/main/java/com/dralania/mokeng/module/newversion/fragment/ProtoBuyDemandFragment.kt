/*
 * Shows a paged list of buy demands for one proto item and lets the user act on each entry.
 * newInstance packs the arguments, and initData unpacks them, wires the RecyclerView, adapter and
 * SmartRefreshLayout, loads the first page and fetches the item's stage for a tip label. All list
 * loading goes through the lazy Page1 object, which fills mList, the same list the adapter
 * displays. Pull-to-refresh, load-more and TransEvent events all call that Page1 object. Taps on
 * an entry's avatar or button open a profile, start a fast sell, or offer a menu to change the
 * price or take the demand off the shelf.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.bean.ProtoInfoBean
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.event.newversion.TransEvent
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.ProductBuyDemandAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * 求购列表
 */
class ProtoBuyDemandFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener,
    OnRefreshLoadMoreListener {
    companion object {
        /**
         * The bundle keys written here must match the ones initData reads; subjectId may be null
         * and is stored as a null string entry.
         */
        fun newInstance(protoId: String, type: Int = 0, subjectId: String? = null) =
            ProtoBuyDemandFragment().apply {
                arguments = bundleOf(
                    "KEY_ID" to protoId,
                    "KEY_TYPE" to type,
                    "KEY_OTHER" to subjectId
                )
            }
    }

    /**
     * Set only in initData, so the page loader must not run before initData has assigned it.
     */
    lateinit var protoId: String
    var type = 0
    var subjectId: String? = null
    /**
     * The adapter wraps this same list, so every change made here has to be followed by an adapter
     * notify call for the rows to match.
     */
    private val mList by lazy { mutableListOf<BuyDemandDetail>() }
    private val mAdapter by lazy { ProductBuyDemandAdapter(mList) }
    /**
     * Created on the first loadPage call in initData. Page1 supplies the page number and page size
     * that are passed to load.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, pageCount: Int) {
                // protoId is sent as a query field so that only demands for this item come back.
                // Requests are made on the io scheduler, results arrive on the main thread, and
                // the stream is bound to this fragment's lifecycle.
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .buyDemandList(hashMapOf("pageNumber" to pageNumber, "pageSize" to pageCount, "protoId" to protoId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoBuyDemandFragment))
                    .subscribe(object : ErrorHandleSubscriber<List<BuyDemandDetail>>(errorHandler) {
                        override fun onNext(buyDemandList: List<BuyDemandDetail>) {
                            // A first-page load replaces the list instead of appending, so a
                            // refresh never duplicates rows.
                            if (isFirstPage()) mList.clear()
                            mList.addAll(buyDemandList)
                            // Only the newly added count is passed, since the rows already shown
                            // stay in place on later pages.
                            mAdapter.notifyInserted(buyDemandList.size)
                            // The flag is true when the server returned less than a full page;
                            // with a page size of 10, a reply of 7 items passes true and a reply
                            // of 10 passes false.
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)
                                ?.hideLoading(buyDemandList.size < pageSize)

                            // An empty reply reports failure to Page1 even though the request
                            // succeeded.
                            finishLoad(!buyDemandList.isNullOrEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // Page1 is told the load failed before the refresh spinner is cleared.
                            // The base subscriber then handles the error itself.
                            finishLoad(false)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.hideLoading(false)
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // This runs after onNext has already called finishLoad with an
                            // argument, so Page1 receives a second finish call with no argument.
                            finishLoad()
                        }
                    })
            }

        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.product_activity_operate_buydemand,
            container, false
        )

    override fun initData(savedInstanceState: Bundle?) {
        // If the id argument is missing, setup stops here, leaving no layout manager, no listeners
        // and no load.
        protoId = arguments?.getString("KEY_ID") ?: return
        // getInt already returns 0 for a missing key, so the elvis default only matters when there
        // are no arguments at all.
        type = arguments?.getInt("KEY_TYPE") ?: 0
        subjectId = arguments?.getString("KEY_OTHER")
        requireView().findViewById<RecyclerView>(R.id.proto_transfer_recycler).layoutManager =
            LinearLayoutManager(activity)
        // The adapter attaches to the RecyclerView only after the layout manager is set.
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.proto_transfer_recycler))
        mAdapter.setEmptyView(EmptyView(activity!!).apply {
            setImage(R.mipmap.ic_default_order_form)
            setMsg(resources.getString(R.string.no_data))
        })
        mAdapter.onItemChildClickListener = this@ProtoBuyDemandFragment
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh).setOnRefreshLoadMoreListener(this)
        //首次打开下拉
        page.loadPage(true)
        // A separate request for the item's own info, used only to fill the stage tip above the
        // list.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .protoTypeInfo(mutableMapOf("id" to protoId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<ProtoInfoBean>(errorHandler) {
                override fun onNext(t: ProtoInfoBean) {
                    // Stage 0 hides the tip. Stage 1 shows the presell text, and any other nonzero
                    // stage shows the spot text.
                    requireView().findViewById<TextView>(R.id.proto_sell_fast_tips).isVisible = t.protoInfo.stage != 0
                    requireView().findViewById<TextView>(R.id.proto_sell_fast_tips).text =
                        getString(if (t.protoInfo.stage == 1) R.string.product_state_presell else R.string.product_state_spot)
                }
            })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows that are null or of another type stop here with an error toast, so the cast below
        // cannot fail.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is BuyDemandDetail) return showToast(R.string.date_error)
        val item = adapter.getItem(position) as BuyDemandDetail
        when (view.id) {
            // Opens the user's role page with 0 and an empty string as the fixed extra arguments.
            R.id.product_trans_item_avatar -> PageUtils.roleJumpRouter(activity, 0, item.userId, "")
            // canSell picks the action: 0 only shows a toast, 1 starts a fast sell, 2 opens the
            // owner's menu, and any other value does nothing.
            R.id.product_trans_item_button -> when (item.canSell) {
                0 -> showToast(R.string.no_order_to_immediately)
                1 -> {
                    // The fast-sell detail is fetched with the row's sku, type and id, and the
                    // result is handed whole to the fast-sell page.
                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .productFastSellDetail(
                            mutableMapOf(
                                "skuId" to item.skuId,
                                "type" to item.type,
                                "pId" to item.id
                            )
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ProgressSubscriber<ProtoFastSellDetail>(activity, errorHandler) {
                            override fun onNext(fastSellDetail: ProtoFastSellDetail) {
                                super.onNext(fastSellDetail)
                                ARouter.getInstance().build("/PAGE/prssoduct/sell/fast")
                                    .withObject("KEY_OBJECT", fastSellDetail)
                                    .navigation(
                                        this@ProtoBuyDemandFragment.activity,
                                        LoginNavigationCallbackImpl()
                                    )
                                // The host activity is closed half a second after navigation
                                // starts, and the safe call skips this if the fragment has already
                                // lost its activity.
                                view.postDelayed({
                                    this@ProtoBuyDemandFragment.activity?.finish()
                                }, 500)
                            }
                        })
                }
                2 -> MenuDialog.Builder(activity)
                    .setList(
                        arrayListOf(
                            getString(R.string.update_price),
                            getString(R.string.off_shelf)
                        )
                    )
                    .setListener(object : MenuDialog.OnListener<Any> {
                        override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                            // Any choice other than the update-price label falls through to the
                            // off-shelf confirmation.
                            if (data == getString(R.string.update_price)) {
                                // The row's sku, id and type are passed so the price page can open
                                // this same demand.
                                ARouter.getInstance().build("/PAGE/prssoduct/buydemand/ready")
                                    .withString("KEY_ID", item.skuId)
                                    .withString("KEY_ATTACH", item.id)
                                    .withInt("KEY_TYPE", item.type)
                                    .navigation(this@ProtoBuyDemandFragment.activity, LoginNavigationCallbackImpl())
                            } else {
                                MessageDialog.Builder(activity)
                                    .setMessage("该求购正在上架状态\n是否下架？")
                                    .setListener(object : MessageDialog.OnListener {
                                        override fun onConfirm(dialog: BaseDialog?) {
                                            // flatMap makes the order request wait for the give-up
                                            // call to emit, so the order is read only after the
                                            // demand has been taken down.
                                            repositoryManager.obtainRetrofitService(ProductService::class.java)
                                                .buyDemandOrderGiveUp(item.id)
                                                .flatMap {
                                                    repositoryManager.obtainRetrofitService(
                                                        ProductService::class.java
                                                    )
                                                        .buyDemandOrder(item.id)
                                                }
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread()).map { it.result }
                                                .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoBuyDemandFragment))
                                                .subscribe(object :
                                                    ProgressSubscriber<BuyDemandOrder>(
                                                        this@ProtoBuyDemandFragment.activity,
                                                        errorHandler
                                                    ) {
                                                    override fun onNext(t: BuyDemandOrder) {
                                                        super.onNext(t)
                                                        // The order page opens without a context or login
                                                        // callback, unlike the other navigations here.
                                                        ARouter.getInstance()
                                                            .build("/PAGE/prssoduct/buydemand/order")
                                                            .withObject("KEY_OBJECT", t)
                                                            .navigation()
                                                        showToast(R.string.off_shelf_success)
                                                        // onRefresh is called directly to reload the first
                                                        // page; the layout passed in is not used by it.
                                                        onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.swipeRefresh))
                                                    }
                                                })
                                        }
                                    })
                                    .show()
                            }
                        }
                    })
                    .show()
            }
        }
    }

    /**
     * Passing false asks Page1 for the next page, which onNext then appends to the list.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page.loadPage(true)
    }

    /**
     * Any TransEvent received reloads the list from the first page, the same as a pull-to-refresh.
     */
    @Subscriber
    fun transRefresh(event: TransEvent) {
        page.loadPage(true)
    }
}
