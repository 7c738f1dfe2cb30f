/*
 * Shows the presale products of one prototype as an expandable list, with each product's SKUs as
 * its children, and drives a bottom buy button from the current selection. initData reads the
 * arguments set by newInstance, wires the list and click handlers, and calls getList, which
 * fetches the products, copies product fields onto their SKUs and rebuilds the list. Click
 * handlers change selected flags on the shared ProtoPresell, vip and Sku objects in mList, then
 * refresh the adapter and the bottom bar. A product's vip option locks selection to one SKU, and
 * sets overTime to 0 on that product's other SKUs.
 */
package com.dralania.mokeng.module.newversion.fragment

import android.app.Activity
import android.content.Context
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
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.bean.ProtoPresell
import com.dralania.mokeng.app.data.entity.bean.ProtoReserveTime
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.utils.AnimUtils.showOrGone
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.decoration.SpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.newversion.ProductOperateActivity
import com.dralania.mokeng.module.newversion.adapter.ProtoPreSellAdapter
import com.dralania.mokeng.widget.EmptyView
import com.dralania.mokeng.widget.photobrowser.SkuBrowserActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

import kotlinx.android.synthetic.main.common_layout_recycler_with_button.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

class ProtoPresellFragment : MySupportFragment<IPresenter>(), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Assigned only in initData when KEY_ID is present; getList reads it, so calling getList
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var protoId: String
    /**
     * Read from KEY_TYPE and passed on unchanged as KEY_TYPE to the order page.
     */
    var type = 0
    var subjectId: String? = null
    /**
     * Handed to the adapter as its data, and the code indexes it as the adapter's rows (indexOf,
     * collapse(i)), so expanded SKUs appear in it as Sku entries.
     */
    private val mList by lazy { mutableListOf<MultiItemEntity>() }
    /**
     * The Date passed here is replaced by reSetTimer after each load.
     */
    private val mAdapter: ProtoPreSellAdapter by lazy { ProtoPreSellAdapter(mList, Date()) }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.common_layout_recycler_with_button, container, false)

    /**
     * If the arguments have no KEY_ID, the whole block is skipped: no list setup, no listeners and
     * no load.
     */
    override fun initData(savedInstanceState: Bundle?) {
        arguments?.getString("KEY_ID")?.run {
            protoId = this
            // A missing KEY_TYPE reads as 0, which matches newInstance's default.
            type = arguments?.getInt("KEY_TYPE") ?: 0
            subjectId = arguments?.getString("KEY_OTHER")
            val spacingDecoration = SpacingItemDecoration(8.dp2px())
            recyclerView.layoutManager = LinearLayoutManager(activity as Context)
            recyclerView.addItemDecoration(spacingDecoration)
            mAdapter.bindToRecyclerView(recyclerView)
            mAdapter.emptyView = EmptyView(mContext).apply {
                setImage(R.mipmap.ic_default_order_form)
                setMsg(resources.getString(R.string.no_data))
            }
            mAdapter.setOnItemClickListener(this@ProtoPresellFragment)
            mAdapter.setOnItemChildClickListener(this@ProtoPresellFragment)
            // The buy button scans mList for a selected Sku that is on sale (state not 0), in
            // stock (availableStock not 0) and not expired (overTime not 0); a selected Sku
            // failing any test is skipped, and if none passes the click does nothing.
            bottom_text.setOnClickListener {
                for (item in mList) {
                    when (item) {
                        is Sku ->
                            if (item.selected && item.state != 0 && item.availableStock != 0 && item.overTime != 0) {
                                // A null UserInfo in the kept cache is treated as not logged in,
                                // so login starts and nothing is ordered.
                                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                                //未登录先登录
                                if (userInfo == null) {
                                    LoginNavigationCallbackImpl.login()
                                    return@setOnClickListener
                                }
                                // The parent product is found by matching its id to the Sku's
                                // productId, which getList copied onto every SKU.
                                for (i in mList) {
                                    if (i is ProtoPresell && i.id == item.productId) {
                                        // A SKU flagged isSuperVip 1 is orderable only when the
                                        // user's superVip is 1; otherwise a dialog is shown whose
                                        // confirm opens the vip center route.
                                        if (item.isSuperVip == 1 && userInfo.superVip != 1) {
                                            activity?.apply {
                                                MessageDialog.Builder(this)
                                                    .setTitle(R.string.moc_black_card_limit)
                                                    .setMessage(R.string.moc_black_card_limit_tips)
                                                    .setListener(object : MessageDialog.OnListener {
                                                        override fun onConfirm(dialog: BaseDialog) {
                                                            ARouter.getInstance()
                                                                .build("/PAGE/vip/center")
                                                                .navigation(this@apply, LoginNavigationCallbackImpl())
                                                        }
                                                    }).show()
                                            }
                                        } else {
                                            // The order carries product fields plus the chosen
                                            // Sku; limitBuy is sent as 0 when a vip option is
                                            // selected, and the product's limitBuy otherwise.
                                            ARouter.getInstance()
                                                .build("/PAGE/prssoduct/operate/order")
                                                .withSerializable(
                                                    "KEY_OBJECT", ProtoOrder(
                                                        i.id,
                                                        i.type,
                                                        item,
                                                        i.state,
                                                        i.expressType,
                                                        i.expressPrice,
                                                        if (i.selectedVip) 0 else i.limitBuy,
                                                        i.selectedVip
                                                    )
                                                )
                                                .withInt("KEY_TYPE", type)
                                                .withString("KEY_OTHER", subjectId)
                                                .navigation(activity, LoginNavigationCallbackImpl())
                                        }
                                        // Returns after the first matching parent, so at most one
                                        // order or dialog comes from each click.
                                        return@setOnClickListener
                                    }
                                }
                            }
                    }
                }
            }

            swipeRefresh.setEnableLoadMore(false)
            // Pull-to-refresh reloads the whole list, and loading more is turned off above, since
            // the list is not paged.
            swipeRefresh.setOnRefreshListener { getList(0) }
            getList(0)
        }
    }

    /**
     * Also called through the event bus for the TAG_TimeOverRefresh tag; the type argument is not
     * read in the body.
     */
    @Subscriber(tag = "TAG_TimeOverRefresh")
    fun getList(type: Int) {
        // Both map steps come after observeOn, so the SKU preparation runs on the main thread.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .protoTypePresell(protoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { baseResponse -> baseResponse.result }
            .map {
                // One timestamp is taken for the batch, so every countdown end time is computed
                // from the same now.
                val currentTime = System.currentTimeMillis()
                for (item in it) {
                    // A product in state 0 or 5 with a reserve start date gets one
                    // ProtoReserveTime child instead of its SKUs; overTime is in seconds, so
                    // overTime 3600 gives an end time one hour after now.
                    if (item.state == 0 || item.state == 5) {
                        if (!item.reserveStartDate.isNullOrEmpty()) {
                            item.subItems = mutableListOf<MultiItemEntity>().apply {
                                add(ProtoReserveTime((TimeUtils.timeStamp2String(item.overTime * 1000 + currentTime)), item.overTime))
                            }
                            continue
                        }
                    }
                    // A product with no SKUs keeps whatever subItems it had and adds no children.
                    if (item.skuList.isNullOrEmpty()) continue
                    // Copies product fields onto each SKU, since the click handlers and the buy
                    // button read them from the Sku alone.
                    item.skuList.forEach { sku ->
                        sku.productName = item.name
                        sku.productId = item.id
                        sku.overTime = item.overTime
                        sku.state = item.state
                        sku.protoId = protoId
                    }
                    // Only the final SKU of each product gets last set to true.
                    item.skuList[item.skuList.size - 1].last = true
                    // subItems is the skuList itself, so a Sku shown in the list is the same
                    // object the handlers reach through skuList.
                    item.subItems = item.skuList
                }
                it
            }.compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
            .subscribe(object : ErrorHandleSubscriber<List<ProtoPresell>>(errorHandler) {
                override fun onNext(t: List<ProtoPresell>) {
                    mList.run {
                        // Replaces the list contents, restarts the adapter timers from a fresh
                        // Date and hides the bottom bar before any default selection is made.
                        clear()
                        addAll(t)
                        mAdapter.reSetTimer(Date())
                        mAdapter.notifyDataSetChanged()
                        //重置底部
                        showOrGone(bottom_layout, false)

                        //默认选中第一个有会员价的商品
                        var index = -1
                        // Looks for the first product that has vip options, pre-selects its first
                        // option and stops there; products after it keep their flags as received.
                        for ((i, item) in this.withIndex()) {
                            if (item is ProtoPresell) {
                                if (!item.vip.isNullOrEmpty()) {//选择可用会员
                                    index = i
                                    for ((j, vip) in item.vip.withIndex()) {
                                        if (j != 0) vip.selected = false
                                    }
                                    // The first vip option wins: its skuId picks the one selected
                                    // SKU, and the other SKUs of that product get overTime 0, so
                                    // the buy button treats them as ended.
                                    val tempVip = item.vip[0]
                                    tempVip.selected = true
                                    item.selectedVip = true
                                    item.skuList.forEach {
                                        if (it.id == tempVip.skuId) {
                                            it.overTime = item.overTime
                                            it.selected = true
                                            //图片也要改变
                                            (activity as ProductOperateActivity).updateImage(it, 1)
                                        } else {
                                            it.overTime = 0
                                            it.selected = false
                                        }
                                    }
                                    //更新按钮
                                    bottom_text.text = getString(R.string.buy)
                                    bottom_text.setBackgroundResource(R.drawable.shape_c_000000_12)
                                    showOrGone(bottom_layout, true)
                                    break
                                }
                            }
                        }
                        // Expands the vip product if one was found, otherwise row 0; with an empty
                        // list, row 0 is passed anyway.
                        mAdapter.expand(if (index == -1) 0 else index)

                        // Stops the refresh indicator with success true only after the list and
                        // bottom bar are rebuilt.
                        swipeRefresh?.hideLoading(true)
                        //显示第一个sku的图片
                        if (index == -1 && t.isNotEmpty() && t[0].skuList.isNotEmpty()) (activity as ProductOperateActivity).updateImage(t[0].skuList[0], 1)
                    }
                }

                // Stops the indicator with false and then lets the base subscriber handle the
                // error.
                override fun onError(t: Throwable) {
                    swipeRefresh?.hideLoading(false)
                    super.onError(t)
                }
            })
    }

    /**
     * Toggles a product's expansion or single-selects a SKU, then sets the bottom bar from the
     * first selected Sku in mList.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A row with no item shows the date_error toast and changes nothing.
        if (adapter.getItem(position) == null) {
            showToast(this@ProtoPresellFragment, R.string.date_error)
            return
        }
        var flag = false
        if (adapter.getItem(position) is ProtoPresell) {
            // Clearing every selection first means that after a product click no Sku is selected,
            // so the bar below is hidden.
            resetAll()
            (adapter.getItem(position) as ProtoPresell).run {
                if (isExpanded) {
                    mAdapter.collapse(position)
                } else {
                    // Collapses from the end toward the start, so collapsing a later row does not
                    // shift the indexes of rows still to be checked.
                    for (i in mList.size - 1 downTo 0) {
                        (mList[i] as? IExpandable<*>)?.run {
                            if (isExpanded) mAdapter.collapse(i)
                        }
                    }
                    // The index is looked up again because the collapses above may have moved this
                    // product.
                    mAdapter.expand(mList.indexOf(this))
                }
            }
        } else if (adapter.getItem(position) is Sku) {
            val sku = adapter.getItem(position) as Sku
            for (i in mList) {
                // While any product has a vip option selected, SKU clicks return at once, leaving
                // the selection and the bottom bar unchanged.
                if (i is ProtoPresell && i.selectedVip) return
            }
            //重置所有
            mList.forEach {
                when (it) {
                    is Sku -> {
                        // Single selection by id: the clicked SKU becomes selected and every other
                        // Sku in mList is deselected.
                        it.selected = sku.id == it.id
                        if (sku.id == it.id) {
                            //选中一个SKU时加载图片
                            (activity as ProductOperateActivity).updateImage(it, 1)
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged()
        }

        // Checks run in a fixed order: not on sale before sold out before ended; a SKU in state 0
        // with no stock shows the waiting text.
        for (item in mList) {
            if (item is Sku && item.selected) {
                when {
                    item.state == 0 -> {
                        bottom_text.text = getString(R.string.waiting_for_presale_start)
                        bottom_text.setBackgroundResource(R.drawable.shape_c_c5c5c5_12)
                    }
                    item.availableStock == 0 -> {
                        bottom_text.text = getString(R.string.soldout)
                        bottom_text.setBackgroundResource(R.drawable.shape_c_c5c5c5_12)
                    }
                    item.overTime == 0 -> {
                        bottom_text.text = getString(R.string.presale_has_ended)
                        bottom_text.setBackgroundResource(R.drawable.shape_c_c5c5c5_12)
                    }
                    else -> {
                        bottom_text.text = getString(R.string.buy)
                        bottom_text.setBackgroundResource(R.drawable.shape_c_000000_12)
                    }
                }
                flag = true
                break
            }
        }
        // The bar is shown only when some Sku in mList is selected.
        showOrGone(bottom_layout, flag)
    }

    /**
     * Handles the chat button and the two vip option buttons of a product row, including their
     * checkboxes.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.proto_presell_item_chat -> {
                val protoPresell = adapter.getItem(position) as ProtoPresell
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                //未登录先登录
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                // No chat is opened when the product's userId is the logged-in user's own id.
                if (userInfo.id == protoPresell.userId) return
                PageUtils.jumpChat(
                    activity as Activity, protoPresell.userId, protoPresell.userName,
                    ConversationProduct(protoPresell.id, protoPresell.name, protoPresell.presentPrice, protoPresell.coverPic, 0)
                )
            }
            // Toggles the first vip option. Turning it off restores the product's overTime on all
            // its SKUs and deselects them; turning it on selects only the SKU matching the
            // option's skuId.
            R.id.proto_presell_item_vip_1, R.id.proto_presell_item_vip_1_checkbox -> {
                val protoPresell = adapter.getItem(position) as ProtoPresell
                val selectedVip = protoPresell.vip!![0]
                // The deselect path also resets each Sku in mList to this product's overTime, then
                // hides the bottom bar.
                if (selectedVip.selected) {
                    selectedVip.selected = false
                    protoPresell.selectedVip = false
                    protoPresell.skuList.forEach {
                        it.overTime = protoPresell.overTime
                        it.selected = false
                    }
                    mList.forEach {
                        when (it) {
                            is Sku -> {
                                it.overTime = protoPresell.overTime
                                it.selected = false
                            }
                        }
                    }
                    showOrGone(bottom_layout, false)
                } else {
                    // The other vip options are cleared first, so at most one option of this
                    // product stays selected.
                    protoPresell.vip.forEachIndexed { i, vip ->
                        if (i != 0) vip.selected = false
                    }
                    selectedVip.selected = true
                    protoPresell.selectedVip = true
                    protoPresell.skuList.forEach {
                        if (it.id == selectedVip.skuId) {
                            it.overTime = protoPresell.overTime
                            it.selected = true
                        } else {
                            // Non-matching SKUs get overTime 0, so the buy button will not order
                            // them while the option is on.
                            it.overTime = 0
                            it.selected = false
                        }
                    }
                    // The same change is repeated for each Sku entry in mList, using the same
                    // skuId match, before the bottom bar is shown.
                    mList.forEach {
                        when (it) {
                            is Sku -> {
                                if (it.id == selectedVip.skuId) {
                                    it.overTime = protoPresell.overTime
                                    it.selected = true
                                } else {
                                    it.overTime = 0
                                    it.selected = false
                                }
                            }
                        }
                    }
                    showOrGone(bottom_layout, true)
                }
                mAdapter.notifyDataSetChanged()
            }
            // Same toggle for the second vip option, read at index 1; its select path clears only
            // option 0.
            R.id.proto_presell_item_vip_2, R.id.proto_presell_item_vip_2_checkbox -> {
                val protoPresell = adapter.getItem(position) as ProtoPresell
                val selectedVip = protoPresell.vip!![1]
                if (selectedVip.selected) {
                    selectedVip.selected = false
                    protoPresell.selectedVip = false
                    protoPresell.skuList.forEach {
                        it.overTime = protoPresell.overTime
                        it.selected = false
                    }
                    mList.forEach {
                        when (it) {
                            is Sku -> {
                                it.overTime = protoPresell.overTime
                                it.selected = false
                            }
                        }
                    }
                    showOrGone(bottom_layout, false)
                } else {
                    protoPresell.vip[0].selected = false
                    selectedVip.selected = true
                    protoPresell.selectedVip = true
                    protoPresell.skuList.forEach {
                        if (it.id == selectedVip.skuId) {
                            it.overTime = protoPresell.overTime
                            it.selected = true
                        } else {
                            it.overTime = 0
                            it.selected = false
                        }
                    }
                    mList.forEach {
                        when (it) {
                            is Sku -> {
                                if (it.id == selectedVip.skuId) {
                                    it.overTime = protoPresell.overTime
                                    it.selected = true
                                } else {
                                    it.overTime = 0
                                    it.selected = false
                                }
                            }
                        }
                    }
                    showOrGone(bottom_layout, true)
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears every product's vip choice and SKU selection, and gives each SKU its product's
     * overTime back, undoing the 0 set by a vip choice.
     */
    private fun resetAll() {
        mList.forEach {
            when (it) {
                is ProtoPresell -> {
                    it.selectedVip = false
                    it.vip?.run {
                        forEach { vip ->
                            vip.selected = false
                        }
                    }
                    it.skuList?.run {
                        forEach { sku ->
                            sku.overTime = it.overTime
                            sku.selected = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter timers are stopped before the fragment is destroyed.
     */
    override fun onDestroy() {
        mAdapter.cancelAllTimers()
        mAdapter.removeTimer()
        super.onDestroy()
    }

    companion object {
        /**
         * The keys written here are the ones initData reads; a null subjectId is stored as a null
         * KEY_OTHER.
         */
        fun newInstance(protoId: String, type: Int = 0, subjectId: String? = null) = ProtoPresellFragment().apply {
            arguments = bundleOf("KEY_ID" to protoId, "KEY_TYPE" to type, "KEY_OTHER" to subjectId)
        }
    }

    /**
     * Opens the SKU picture browser for the first expanded product that has a selected SKU, or
     * else for the given sku alone; if there is no activity, nothing opens.
     */
    fun showPic(sku: Sku?) {
        activity?.apply {
            for (item in mList) {
                // Builds one LocalMedia per SKU of the expanded product, and the browser starts at
                // the selected SKU's position.
                if (item is ProtoPresell && item.isExpanded) {
                    var selectPosition = -1
                    val list = mutableListOf<LocalMedia>()
                    item.skuList.forEachIndexed { index, skuItem ->
                        list.add(LocalMedia().apply {
                            path = skuItem.skuPicture
                            fileName = skuItem.skuProperties
                            if (skuItem.skuPicture.endsWith("gif", true)) mimeType = "image/gif"
                        })
                        // If several SKUs are selected, the last one sets the start position.
                        if (skuItem.selected) selectPosition = index
                    }
                    // An expanded product with no selected SKU is skipped, and the search goes on
                    // to later products.
                    if (selectPosition == -1) continue
                    SkuBrowserActivity.start(this, list, selectPosition)
                    return
                }
            }
            // Runs only when no expanded product had a selection; a null sku opens nothing.
            sku?.run {
                SkuBrowserActivity.start(this@apply, LocalMedia().apply {
                    path = skuPicture
                    fileName = skuProperties
                    if (skuPicture.endsWith("gif", true)) mimeType = "image/gif"
                })
            }
        }
    }
}
