/*
 * Shows one proto's SKU grid above a paged list of transfer listings, both filled from each
 * `ProductService.protoTypeTransfer` response. The SKU grid is replaced on every response, while
 * the listing list is replaced on the first page and appended on later pages. Pull-to-refresh,
 * load-more, a posted `TransEvent` and a successful off-shelf call all go back through the same
 * `page` object. Taps on a listing's children open the poster's page, open a price/off-shelf menu
 * for the user's own listing, or build a `ProtoOrder` and go to the order page, sometimes after a
 * high-price warning. Create it through `newInstance`, because `initData` does nothing when
 * `KEY_ID` is absent.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.bean.ProtoTransfer
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.data.entity.newversion.Trans
import com.dralania.mokeng.app.event.newversion.TransEvent
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.ProductTransAdapter
import com.dralania.mokeng.module.newversion.adapter.ProductTransferSkuAdapter
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.product_activity_operate_transfer.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

/**
 * The fragment registers itself as the listing adapter's child-click listener and as the refresh
 * layout's refresh/load-more listener, so both callbacks below land here.
 */
class ProtoTransferFragment : MySupportFragment<IPresenter>(),
    BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {

    /**
     * The adapter holds this same list instance, so every change to it must be followed by a
     * notify call on `mSkuAdapter`.
     */
    private val mSkuList: MutableList<Sku> by lazy { arrayListOf<Sku>() }
    private val mSkuAdapter: ProductTransferSkuAdapter by lazy { ProductTransferSkuAdapter(mSkuList) }

    /**
     * Collects listings across pages and is shared by reference with `mAdapter`, the same way as
     * the SKU list.
     */
    private val mList: MutableList<Trans> by lazy { arrayListOf<Trans>() }
    private val mAdapter: ProductTransAdapter by lazy { ProductTransAdapter(mList) }
    /**
     * Set only in `initData` from `KEY_ID`, and read by every page load, so calling
     * `page.loadPage` before `initData` throws `UninitializedPropertyAccessException`.
     */
    lateinit var protoId: String
    /**
     * This value and `type` are not used here except to pass them unchanged to the order page as
     * `KEY_OTHER` and `KEY_TYPE`.
     */
    var subjectId:String? = null
    var type = 0

    /**
     * The lazy `Page1` subclass supplies page number and size to `load`, and reads `isFirstPage()`
     * and `pageSize` from itself when the response arrives.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = hashMapOf<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                map["protoId"] = protoId
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .protoTypeTransfer(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoTransferFragment))
                    .subscribe(object :
                        ErrorHandleSubscriber<ProtoTransfer>(errorHandler) {
                        // The SKU grid is cleared and refilled on every page, load-more included,
                        // because each response carries the SKU list again.
                        override fun onNext(protoTransfer: ProtoTransfer) {
                            // The bottom button can only be tapped when `protoState` is exactly 1;
                            // any other value disables it.
                            bottom_text.isEnabled = protoTransfer.protoState == 1

                            mSkuList.clear()
                            // A null `skuList` leaves the grid empty after the clear above.
                            protoTransfer.skuList?.let { mSkuList.addAll(it) }
                            mSkuAdapter.notifyDataSetChanged()

                            // On a refresh the old listings are dropped first; on load-more the
                            // new ones are added after them.
                            if (isFirstPage()) mList.clear()
                            mList.addAll(protoTransfer.transList)
                            mAdapter.notifyDataSetChanged()
                            // The flag is true when the page came back short, for example 7
                            // listings with `pageSize` 10 gives true and 10 gives false.
                            swipeRefresh?.hideLoading(
                                protoTransfer.transList.size < pageSize
                            )
                            // Reports success only when this page held at least one listing, so an
                            // empty later page counts as not loaded.
                            page.finishLoad(protoTransfer.transList.isNotEmpty())
                        }

                        // Paging and the refresh layout are reset with false before the shared
                        // error handler runs, so a failed load does not leave them waiting.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }

                        // Completion also resets paging, so it ends up in a finished state after
                        // a successful stream.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    /**
     * Both lists and the bottom button used below come from this layout through synthetic view
     * access.
     */
    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.product_activity_operate_transfer, container, false)

    override fun initData(savedInstanceState: Bundle?) {
        // When `KEY_ID` is missing the method returns here, so no listener, adapter or load is set
        // up. The `let` block yields `Unit` rather than null, so `return` runs only when the
        // string itself is null.
        arguments?.getString("KEY_ID")?.let { protoId = it } ?: return
        // `getInt` yields 0 when the key is absent, matching the `newInstance` default.
        type = arguments?.getInt("KEY_TYPE") ?: 0
        subjectId = arguments?.getString("KEY_OTHER")
        // The demand dialog opens for the same `protoId` whatever the button's enabled state was
        // when the listener was set; `onNext` later controls whether taps reach it.
        bottom_text.setOnClickListener {
            ProtoBuyDemandDialog.newInstance(protoId)
                .show(childFragmentManager, ProtoBuyDemandDialog::class.simpleName)
        }
        // The span count 2 here must match the first argument of `GridSpacingItemDecoration`, or
        // the 16dp spacing is computed for the wrong number of columns.
        proto_transfer_recycler_sku.layoutManager = GridLayoutManager(activity, 2)
        proto_transfer_recycler_sku.addItemDecoration(
            GridSpacingItemDecoration(
                2, 16.dp2px(), true
            )
        )
        mSkuAdapter.bindToRecyclerView(proto_transfer_recycler_sku)

        proto_transfer_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(proto_transfer_recycler)
        // `activity!!` throws if the fragment is already detached when `initData` runs.
        val emptyView = EmptyView(activity!!)
        emptyView.setImage(R.mipmap.ic_default_order_form)
        emptyView.setMsg(resources.getString(R.string.no_data))
        mAdapter.emptyView = emptyView
        // Only the listing adapter routes child clicks here; taps inside the SKU grid never reach
        // `onItemChildClick`.
        mAdapter.onItemChildClickListener = this
        swipeRefresh.setOnRefreshLoadMoreListener(this)
        // The first load is requested as a first page, so `onNext` clears any listings that are
        // already present.
        page.loadPage(true)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null or non-`Trans` item only shows a toast, and nothing else happens.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is Trans) {
            showToast(R.string.date_error)
            return
        }
        val trans = adapter.getItem(position) as Trans
        // Only the avatar and the action button are handled; clicks on other child views are
        // ignored.
        when (view.id) {
            R.id.product_trans_item_avatar -> {
                PageUtils.roleJumpRouter(
                    activity,
                    trans.userRole,
                    trans.userId,
                    trans.publishTargetId
                )
            }
            // A listing with zero available stock makes the button a no-op, even for the user's
            // own listing.
            R.id.product_trans_item_button -> {
                if (trans.availableStock == 0)
                    return
                // `oneself` equal to 1 marks the user's own listing, which gets a management menu
                // instead of buying.
                if (trans.oneself == 1) {
                    MenuDialog.Builder(activity)
                        .setList(arrayListOf(getString(R.string.update_price), getString(R.string.off_shelf)))
                        .setListener(object : MenuDialog.OnListener<Any> {
                            override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                                // The selection is matched by its localized label text, so these
                                // strings must stay identical to the ones passed to `setList`.
                                if (data ==  getString(R.string.update_price)){
                                    // Fetches the transfer detail behind a progress subscriber,
                                    // then opens the transfer editing page with the result
                                    // attached as `KEY_ATTACH`.
                                    repositoryManager.obtainRetrofitService(ProductService::class.java).productTransferInfo(
                                        trans.pId)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map {it.result}
                                        .subscribe(object : ProgressSubscriber<OrderTransferDetail>(activity, errorHandler){
                                            override fun onNext(t: OrderTransferDetail) {
                                                super.onNext(t)
                                                ARouter.getInstance()
                                                    .build("/PAGE/product/new/transfer")
                                                    .withObject("KEY_ATTACH", t)
                                                    .navigation(
                                                        context,
                                                        LoginNavigationCallbackImpl()
                                                    )
                                            }
                                        })
                                }else if (data ==  getString(R.string.off_shelf)){
                                    MessageDialog.Builder(activity)
                                        .setMessage(R.string.off_shelf_confirm)
                                        .setListener(object : MessageDialog.OnListener{
                                            // The off-shelf call runs only after the user
                                            // confirms, and on success the list reloads from the
                                            // first page so the listing's new state shows.
                                            override fun onConfirm(dialog: BaseDialog?) {
                                                repositoryManager.obtainRetrofitService(ProductService::class.java).productOffShelves(
                                                    trans.pId)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler){
                                                        override fun onNext(t: Any) {
                                                            super.onNext(t)
                                                            page.loadPage(true)
                                                        }
                                                    })
                                            }
                                        }).show()
                                }
                            }
                        }).show()
                } else {
                    // Another user's listing that is flagged `floatType == 1` gets a price warning
                    // first, unless the stored preference already holds 1.
                    if (trans.floatType == 1
                        && DataHelper.getIntergerSF(activity,"SP_Expensive_Tips") != 1) {
                        MessageDialog.Builder(activity)
                            .setMessage(R.string.trans_price_high_tips)
                            .setShowHorizontal(false)
                            .setConfirm(R.string.buy_now)
                            .setNoRemind(R.string.not_remind_again)
                            .setListener(object : MessageDialog.OnListener {
                                // Confirming goes to the order page without saving the preference,
                                // so the warning appears again on the next flagged listing.
                                override fun onConfirm(dialog: BaseDialog?) {
                                    ARouter.getInstance()
                                        .build("/PAGE/prssoduct/operate/order")
                                        .withSerializable(
                                            "KEY_OBJECT", ProtoOrder(
                                                trans.pId,
                                                2,
                                                Sku(
                                                    trans.skuId,
                                                    trans.skuProperties,
                                                    trans.skuPicture,
                                                    availableStock = 1,
                                                    price = trans.price,
                                                    reservePrice = trans.nowPrice,
                                                    supplementPrice = trans.supplementPrice,
                                                    productName = trans.pName,
                                                    protoId = protoId,
                                                    oldPrice = trans.oldPrice,
                                                    reserveCard = trans.reserveCard
                                                ),
                                                1,
                                                trans.expressType
                                            )
                                        )
                                        .withInt("KEY_TYPE", type)
                                        .withString("KEY_OTHER", subjectId)
                                        .navigation(
                                            activity,
                                            LoginNavigationCallbackImpl()
                                        )
                                }

                                // The preference is saved before navigating, so later flagged
                                // listings skip the warning and take the direct branch below.
                                override fun onNoMind(dialog: BaseDialog?) {
                                    DataHelper.setIntergerSF(activity,"SP_Expensive_Tips", 1)
                                    ARouter.getInstance()
                                        .build("/PAGE/prssoduct/operate/order")
                                        .withSerializable(
                                            "KEY_OBJECT", ProtoOrder(
                                                trans.pId,
                                                2,
                                                Sku(
                                                    trans.skuId,
                                                    trans.skuProperties,
                                                    trans.skuPicture,
                                                    availableStock = 1,
                                                    price = trans.price,
                                                    reservePrice = trans.nowPrice,
                                                    supplementPrice = trans.supplementPrice,
                                                    productName = trans.pName,
                                                    protoId = protoId,
                                                    oldPrice = trans.oldPrice,
                                                    reserveCard = trans.reserveCard
                                                ),
                                                1,
                                                trans.expressType
                                            )
                                        )
                                        .withInt("KEY_TYPE", type)
                                        .withString("KEY_OTHER", subjectId)
                                        .navigation(
                                            activity,
                                            LoginNavigationCallbackImpl()
                                        )
                                }
                            }).show()
                    } else
                        ARouter.getInstance()
                            .build("/PAGE/prssoduct/operate/order")
                            .withSerializable(
                                "KEY_OBJECT", ProtoOrder(
                                    trans.pId,
                                    2,
                                    Sku(
                                        trans.skuId,
                                        trans.skuProperties,
                                        trans.skuPicture,
                                        availableStock = 1,
                                        price = trans.price,
                                        reservePrice = trans.nowPrice,
                                        supplementPrice = trans.supplementPrice,
                                        productName = trans.pName,
                                        protoId = protoId,
                                        oldPrice = trans.oldPrice,
                                        reserveCard = trans.reserveCard
                                    ),
                                    1,
                                    trans.expressType
                                )
                            )
                            .withInt("KEY_TYPE", type)
                            .withString("KEY_OTHER", subjectId)
                            .navigation(
                                activity,
                                LoginNavigationCallbackImpl()
                            )
                }
            }
        }
    }

    /**
     * Load-more asks the page object for the next page, which `onNext` appends.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) = page.loadPage(false)

    /**
     * Refresh restarts from the first page, which `onNext` replaces.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) = page.loadPage(true)

    /**
     * A posted `TransEvent` reloads from the first page; the event's fields are never read.
     */
    @Subscriber()
    fun transRefresh(event: TransEvent){
        page.loadPage(true)
    }

    companion object {
        /**
         * The argument keys here must match the ones read in `initData`; a null `subjectId` is
         * stored as null and read back as null.
         */
        fun newInstance(protoId: String, type: Int = 0, subjectId: String?=null) = ProtoTransferFragment().apply {
            arguments = bundleOf(
                "KEY_ID" to protoId,
                "KEY_TYPE" to type, "KEY_OTHER" to subjectId)
        }
    }
}
