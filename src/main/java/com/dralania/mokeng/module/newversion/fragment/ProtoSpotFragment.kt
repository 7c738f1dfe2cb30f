/*
 * Shows two lists for one prototype id: spots fetched in a single request and shown as expandable
 * rows with sku children that can be selected, and a paged list of second-hand listings loaded
 * through an IPage. initData binds both adapters to their backing lists, then loads the spots and
 * the first listings page. Pull-to-refresh repeats both loads, and load-more fetches only further
 * listings. Tapping a spot expands it after collapsing the others, tapping a sku makes it the
 * selected one and drives the bottom buy bar, and the buy bar, chat, avatar and listing buttons
 * open routed pages. The host activity must be a ProductOperateActivity, because loaded and
 * selected skus are pushed to its updateImage.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.IExpandable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.bean.ProtoSpot
import com.dralania.mokeng.app.data.entity.newversion.DepositInfo
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.AnimUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.SpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.ProductOperateActivity
import com.dralania.mokeng.module.newversion.adapter.ProductWareHouseAdapter
import com.dralania.mokeng.module.newversion.adapter.ProtoSpotAdapter
import com.dralania.mokeng.widget.photobrowser.SkuBrowserActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.proto_spot_fragment.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Registered as click listener on both adapters and as refresh listener on swipeRefresh, so child
 * clicks from either list arrive in one handler and are told apart by the item's type.
 */
class ProtoSpotFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, OnRefreshLoadMoreListener {

    /**
     * Read from device storage in onResume only while still null. The listings page compares each
     * seller with its id, so until it is set no listing is marked as the user's own.
     */
    var userInfo: UserInfo? = null


    companion object {

        /**
         * Packs the arguments under the keys initData reads back; subjectId may stay null and is
         * only forwarded to the order page.
         */
        fun newInstance(protoId: String, type: Int = 0, subjectId: String? = null): ProtoSpotFragment {
            val newInstance = ProtoSpotFragment()
            newInstance.arguments = bundleOf("KEY_ID" to protoId, "KEY_TYPE" to type, "KEY_OTHER" to subjectId)
            return newInstance
        }

    }

    /**
     * Set in initData from the arguments; getList and the listings page read it, so neither may
     * run before it is set.
     */
    lateinit var protoId: String
    var subjectId: String? = null
    var type: Int = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.proto_spot_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            // let is inline, so a missing id returns from initData itself, before any list is
            // bound or any request is made.
            protoId = it.getString("KEY_ID") ?: return
            type = it.getInt("KEY_TYPE")
            subjectId = it.getString("KEY_OTHER")
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.addItemDecoration(SpacingItemDecoration(dp2px(8)))
            mAdapter.bindToRecyclerView(recyclerView)
            mAdapter.onItemClickListener = this@ProtoSpotFragment
            mAdapter.onItemChildClickListener = this@ProtoSpotFragment
            recyclerView1.layoutManager = LinearLayoutManager(activity)
            mWareHouseAdapter.bindToRecyclerView(recyclerView1)
            mWareHouseAdapter.onItemChildClickListener = this@ProtoSpotFragment
            // Acts on the first selected sku in mList that still has stock; a selected sku with
            // zero stock is skipped.
            bottom_text.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    for (multiItemEntity in mList) {
                        if (multiItemEntity is Sku && multiItemEntity.selected && multiItemEntity.availableStock != 0) {
                            // Without a cached user the login flow starts and the tap ends here,
                            // because the run block's return leaves onClick.
                            val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo? ?: LoginNavigationCallbackImpl.login().run { return }
                            for (multiItemEntity2 in mList) {
                                // The parent spot is found through productId, which getList copied
                                // onto each sku.
                                if (multiItemEntity2 is ProtoSpot && multiItemEntity2.id == multiItemEntity.productId) {
                                    // A super-VIP-only sku chosen by a user who is not super VIP
                                    // only opens a dialog whose confirm leads to the VIP center;
                                    // no order page opens.
                                    if (multiItemEntity.isSuperVip == 1 && userInfo.superVip != 1) {
                                        activity?.apply {
                                            MessageDialog.Builder(this)
                                                    .setTitle(R.string.moc_black_card_limit)
                                                    .setMessage(R.string.moc_black_card_limit_tips)
                                                    .setListener(object : MessageDialog.OnListener {
                                                        override fun onConfirm(dialog: BaseDialog?) {
                                                            ARouter.getInstance().build("/PAGE/vip/center").navigation(this@apply, LoginNavigationCallbackImpl())
                                                        }

                                                    })
                                                    .show()
                                        }
                                        return
                                    }
                                    // The order carries the spot's id, type and express data plus
                                    // the chosen sku, and the fragment's own type and subjectId
                                    // travel as extras.
                                    ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withSerializable("KEY_OBJECT", ProtoOrder(multiItemEntity2.id, multiItemEntity2.type, multiItemEntity, expressPrice = multiItemEntity2.expressPrice, expressType = multiItemEntity2.expressType)).withInt("KEY_TYPE", type).withString("KEY_OTHER", subjectId).navigation(activity, LoginNavigationCallbackImpl())
                                    return
                                }
                            }
                        }
                    }
                }
            })

            // Spots load here without a progress dialog, and the listings start from their first
            // page.
            swipeRefresh.setOnRefreshLoadMoreListener(this)
            getList(false)
            page.loadPage(true)
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.userInfo == null)
            this.userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?
    }

    /**
     * Fetches the spots for protoId and replaces mList with them. With progress set, a
     * ProgressSubscriber re-expands a spot that reports isExpanded and hides the bottom bar.
     * Otherwise a plain ErrorHandleSubscriber always expands the first spot.
     */
    private fun getList(progress: Boolean) {
        // Both maps come after observeOn, so the sku decoration runs on the main thread.
        val disposable = repositoryManager.obtainRetrofitService(ProductService::class.java).protoTypeSpot(protoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { it.result }.map {
            for (proto in it) {
                val skuList = proto.skuList
                // Spots with a null or empty sku list get no subItems and so cannot expand into
                // sku rows.
                if (!skuList.isNullOrEmpty()) {
                    for (sku in skuList) {
                        sku.productName = proto.name
                        sku.productId = proto.id
                        sku.protoId = protoId
                    }
                    // Only the final sku of each spot carries last = true.
                    skuList[skuList.lastIndex].last = true
                    proto.subItems = skuList
                }
            }
            it
        }.compose(RxLifecycleUtils.bindToLifecycle(this))
        if (progress) {
            disposable.subscribe(object : ProgressSubscriber<List<ProtoSpot>>(activity, errorHandler) {
                override fun onNext(t: List<ProtoSpot>) {
                    super.onNext(t)
                    // After clear and addAll, mList holds spots only; the sku rows of the old
                    // expansion are dropped.
                    mList.clear()
                    mList.addAll(t)
                    mAdapter.notifyDataSetChanged()
                    // The empty view shows only when both the spots and the listings are empty;
                    // the listings page applies the same rule.
                    empty_layout.visibility = if (mList.isEmpty() && mWareHouseList.isEmpty()) View.VISIBLE else View.GONE

                    // position of the expanded spot, counted among the spots only
                    var index = -1
                    // Because mList holds only spots here, a spot's count among spots equals its
                    // adapter position. With spots A, B, C and B expanded, index ends at 1. A
                    // later expanded spot overwrites an earlier one.
                    var spotIndex = -1
                    for (multiItemEntity in mList) {
                        if (multiItemEntity is ProtoSpot) {
                            spotIndex++
                            if (multiItemEntity.isExpanded)
                                index = spotIndex
                        }
                    }

                    // The bar stays hidden after a refresh until a sku is tapped again.
                    AnimUtils.showOrGone(bottom_layout, false)
                    // With no expanded spot, the first one is expanded.
                    mAdapter.expand(if (index == -1) 0 else index)
                    swipeRefresh?.run {
                        // Success passes true here, while both error paths pass false.
                        hideLoading(true)
                    }
                    // The first spot's first sku is pushed to the host. The cast throws
                    // ClassCastException if the host is not a ProductOperateActivity.
                    if (t.isNotEmpty() && t[0].skuList.isNotEmpty()) {
                        (activity as ProductOperateActivity).updateImage(t[0].skuList[0], 3)
                    }
                }

                // The loading state ends before the error handler reports the error.
                override fun onError(t: Throwable) {
                    swipeRefresh?.run {
                        hideLoading(false)
                    }
                    super.onError(t)
                }
            })
        } else {
            disposable.subscribe(object : ErrorHandleSubscriber<List<ProtoSpot>>(errorHandler) {
                override fun onNext(t: List<ProtoSpot>) {
                    mList.clear()
                    mList.addAll(t)
                    mAdapter.notifyDataSetChanged()
                    empty_layout.visibility = if (mList.isEmpty() && mWareHouseList.isEmpty()) View.VISIBLE else View.GONE
                    swipeRefresh?.run {
                        hideLoading(true)
                    }
                    // This path always expands the first spot, ignoring any isExpanded flag, and
                    // leaves the bottom bar as it was.
                    mAdapter.expand(0)
                    if (t.isNotEmpty() && t[0].skuList.isNotEmpty()) {
                        (activity as ProductOperateActivity).updateImage(t[0].skuList[0], 3)
                    }
                }

                override fun onError(t: Throwable) {
                    swipeRefresh?.run {
                        hideLoading(false)
                    }
                    super.onError(t)
                }
            })
        }
    }

    /**
     * Shared by both adapters. The item is read through the adapter passed in, so position indexes
     * that adapter's own list.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null) {
            showToast(this, R.string.date_error)
            return
        }
        if (adapter.getItem(position) is ProtoSpot) {
            val uProtoSpot = adapter.getItem(position) as ProtoSpot
            // Chat needs a cached user; without one the login flow starts and the tap ends.
            val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo? ?: LoginNavigationCallbackImpl.login().run { return }
            // Tapping one's own spot does nothing.
            if (userInfo.id == uProtoSpot.userId) return
            // Opens a chat with the spot's owner and attaches a product card with its id, name,
            // present price and cover.
            PageUtils.jumpChat(activity, uProtoSpot.userId, uProtoSpot.userName, ConversationProduct(uProtoSpot.id, uProtoSpot.name, uProtoSpot.presentPrice, uProtoSpot.coverPic, 0))
        } else if (adapter.getItem(position) is SecondHand) {
            val secondHand = adapter.getItem(position) as SecondHand
            when (view.id) {
                R.id.product_trans_item_avatar -> {
                    PageUtils.roleJumpRouter(activity, 0, secondHand.userId, "")
                }
                R.id.product_trans_item_button -> {
                    // The button of a listing with no stock does nothing, whoever owns it.
                    if (secondHand.availableStock == 0) return
                    // oneself is set only by the listings page, for items whose userId matches
                    // userInfo. Such listings get a manage menu instead of an order page.
                    if (secondHand.oneself == 1) {
                        MenuDialog.Builder(activity).setList(arrayListOf(getString(R.string.update_price), getString(R.string.off_shelf))).setListener(object : MenuDialog.OnListener<Any> {
                            override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                                // The chosen entry is recognised by comparing its text with the
                                // same string resources used to build the menu.
                                if (data == getString(R.string.update_price)) {
                                    // Changing the price first fetches the listing's product data,
                                    // then opens the transfer page with a DepositInfo built from
                                    // it, converting both prices to Double.
                                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                                            .transSpot(secondHand.pId)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map { it.result }
                                            .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoSpotFragment))
                                            .subscribe(object : ProgressSubscriber<TransAndSpot>(this@ProtoSpotFragment.activity, errorHandler) {
                                                override fun onNext(t: TransAndSpot) {
                                                    super.onNext(t)
                                                    t.product.run {
                                                        ARouter.getInstance()
                                                                .build("/PAGE/product/new/transfer")
                                                                .withObject("KEY_OTHER", DepositInfo(id, orderId, baseOrderCode, name, skuProperties, coverPic, basePrice.toDouble(), price.toDouble(), paymentType, description, transRate))
                                                                .navigation(this@ProtoSpotFragment.activity, LoginNavigationCallbackImpl())
                                                    }
                                                }
                                            })
                                } else if (data == getString(R.string.off_shelf)) {
                                    MessageDialog.Builder(this@ProtoSpotFragment.activity)
                                            .setMessage(R.string.off_shelf_confirm)
                                            .setListener(object : MessageDialog.OnListener {
                                                override fun onConfirm(dialog: BaseDialog?) {
                                                    // Once the listing is off the shelf, the listings
                                                    // reload from their first page so the removed item
                                                    // drops out.
                                                    repositoryManager.obtainRetrofitService(ProductService::class.java).productOffShelves(secondHand.pId)
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(object : ProgressSubscriber<Any>(this@ProtoSpotFragment.activity, errorHandler) {
                                                                override fun onNext(t: Any) {
                                                                    super.onNext(t)
                                                                    page.loadPage(true)
                                                                }
                                                            })
                                                }
                                            })
                                            .show()
                                }
                            }

                        }).show()
                        return
                    }
                    // Buying someone else's listing builds a sku from the listing's own fields,
                    // with the order type fixed at 1. Only KEY_OBJECT is passed, while the buy bar
                    // path also forwards type and subjectId.
                    ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withSerializable("KEY_OBJECT", ProtoOrder(secondHand.pId, 1, Sku(secondHand.skuId, secondHand.skuProperties, secondHand.coverPic, 0, 0, 1, 0, secondHand.price, secondHand.nowPrice, productName = secondHand.pName, protoId = protoId)
                            , expressType = secondHand.expressType)).navigation(activity, LoginNavigationCallbackImpl())
                }
            }
        }
    }

    /**
     * Only the spot adapter registers this handler, so position indexes mList.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter.getItem(position) == null) {
            showToast(this, R.string.date_error)
            return
        }
        if (adapter.getItem(position) is ProtoSpot) {
            val protoSpot = adapter.getItem(position) as ProtoSpot
            // Tapping the expanded spot collapses it; tapping another spot first collapses every
            // expanded one.
            if (protoSpot.isExpanded) {
                mAdapter.collapse(position)
            } else {
                // Collapsing removes a spot's sku rows from mList, so the scan runs from the end
                // to keep lower indices valid.
                for (i in mList.size - 1 downTo 0) {
                    if ((mList[i] as? IExpandable<*>)?.isExpanded == true) {
                        mAdapter.collapse(i)
                    }
                }
                // The position is looked up again because collapses above it shift it. If A is
                // expanded with three skus at 0 and B sits at 4, tapping B collapses A and B moves
                // to 1.
                mAdapter.expand(mList.indexOf(protoSpot))
            }
        } else if (adapter.getItem(position) is Sku) {
            val sku1 = adapter.getItem(position) as Sku
            for (multiItemEntity in mList) {
                if (multiItemEntity is Sku) {
                    // Selection is exclusive by sku id across every sku row currently in mList.
                    multiItemEntity.selected = sku1.id == multiItemEntity.id
                    if (sku1.id == multiItemEntity.id) {
                        (activity as ProductOperateActivity).updateImage(multiItemEntity, 3)
                    }
                }
            }
            mAdapter.notifyDataSetChanged()
        }
        // The bar reflects selected skus still present in mList. Collapsing a spot removes its
        // rows, so the bar hides even though the sku keeps its selected flag. The last selected
        // sku found sets the text to sold out or buy.
        var isShow = false
        for (multiItemEntity in mList) {
            if (multiItemEntity is Sku && multiItemEntity.selected) {
                if (multiItemEntity.availableStock == 0) {
                    bottom_text.text = getString(R.string.soldout)
                    bottom_text.setBackgroundResource(R.drawable.shape_c_c5c5c5_12)
                } else {
                    bottom_text.text = getString(R.string.buy)
                    bottom_text.setBackgroundResource(R.drawable.shape_c_000000_12)
                }
                isShow = true
            }
        }
        AnimUtils.showOrGone(bottom_layout, isShow)
    }

    /**
     * Opens the sku picture browser. The first expanded spot holding a selected sku supplies all
     * its sku pictures, opened at the selected one: skus s0, s1, s2 with s1 selected open three
     * pictures at index 1. Without such a spot, select is shown alone, and a null select shows
     * nothing.
     */
    fun showPic(select: Sku?) {
        activity?.let {
            for (multiItemEntity in mList) {
                if (multiItemEntity is ProtoSpot && multiItemEntity.isExpanded) {
                    ArrayList<LocalMedia>().let { list ->
                        var current = -1
                        multiItemEntity.skuList.forEachIndexed { i, sku ->
                            LocalMedia().apply {
                                path = sku.skuPicture
                                fileName = sku.skuProperties
                                // Paths ending in gif, in any letter case, are marked image/gif;
                                // others keep the LocalMedia default type.
                                if (sku.skuPicture.endsWith("gif", true)) {
                                    mimeType = "image/gif"
                                }
                                list.add(this)
                            }
                            if (sku.selected) current = i
                        }
                        // no selected sku in this spot, keep looking
                        if (current == -1) return@let
                        SkuBrowserActivity.start(it, list, current)
                        // Returns from showPic so the single-picture fallback below does not also
                        // open.
                        return
                    }
                }
            }
            select ?: return@let
            LocalMedia().apply {
                path = select.skuPicture
                fileName = select.skuProperties
                if (select.skuPicture.endsWith("gif", true)) {
                    mimeType = "image/gif"
                }
                SkuBrowserActivity.start(it, this)
            }

        }
    }

    /**
     * Pull-to-refresh reloads the spots with a progress dialog and restarts the listings from the
     * first page.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getList(true)
        page.loadPage(true)
    }

    /**
     * Load-more pages only the listings, since all spots come in one request.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page.loadPage(false)
    }

    /**
     * Backs the spot adapter. It holds the spots plus the sku rows of any expanded spot, since
     * expanding inserts children into this list.
     */
    private val mList by lazy {
        ArrayList<MultiItemEntity>()
    }
    /**
     * The adapter gets this same list, so code mutates mList and then notifies the adapter.
     */
    private val mAdapter by lazy {
        ProtoSpotAdapter(mList)
    }

    /**
     * Gathers listings across pages and is cleared only when a first page arrives.
     */
    private val mWareHouseList by lazy {
        ArrayList<SecondHand>()
    }
    private val mWareHouseAdapter by lazy {
        ProductWareHouseAdapter(mWareHouseList)
    }

    /**
     * Page1 supplies the page number, size and first-page flag. load builds the request, and
     * finishLoad reports the outcome back to it.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val params = HashMap<String, Any>()
                params["pageNumber"] = pageNumber
                params["pageSize"] = size
                params["protoId"] = protoId
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .protoTypeSecondHand(params).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .map {
                            for (t in it) {
                                // While userInfo is still null, no listing is marked as the user's
                                // own.
                                if (t.userId == userInfo?.id) {
                                    t.oneself = 1
                                }
                            }
                            return@map it
                        }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@ProtoSpotFragment)).subscribe(object : ErrorHandleSubscriber<List<SecondHand>>(errorHandler) {
                            override fun onNext(t: List<SecondHand>) {
                                // A first page replaces the list, and later pages append to it.
                                if (isFirstPage) {
                                    mWareHouseList.clear()
                                }
                                mWareHouseList.addAll(t)
                                // The inserted count is the size of the new page only.
                                notifyInserted(mWareHouseAdapter, t.size)
                                empty_layout.visibility = if (mList.isEmpty() && mWareHouseList.isEmpty()) View.VISIBLE else View.GONE
                                swipeRefresh?.run {
                                    // A page shorter than pageSize passes true: 7 items with a
                                    // pageSize of 10 gives true, and a full page gives false.
                                    hideLoading(t.size < pageSize)
                                }
                                // finishLoad gets whether this page had items, and onComplete
                                // calls it once more without an argument.
                                page.finishLoad(t.isNotEmpty())
                            }

                            override fun onError(t: Throwable) {
                                // A failed page is reported as having no items before the error
                                // handler runs.
                                page.finishLoad(false)
                                swipeRefresh?.run {
                                    hideLoading(false)
                                }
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
}
