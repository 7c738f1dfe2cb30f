/*
 * Shows the detail of one buy demand handed in by the router, fills the header, prices, tag text
 * and bottom button from that object, and lists recommended products below it in a paged
 * two-column grid. The grid is fed by an anonymous page object. Its load callback writes each
 * batch into a list shared with the adapter, and the swipe layout's load-more asks it for the next
 * page. initData must run after the detail object has been injected, and it closes the activity
 * when the object is absent. onClick branches on the tapped view's id to selling, editing or
 * taking the demand off shelf, collecting, photo viewing, user and product pages, or a tips popup,
 * and binds each network call to the activity lifecycle.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter
import com.dralania.mokeng.widget.EmptyView1
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.product_activity_buy_demand_detail.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 求购详情页
 */
@Route(path = "/PAGE/prssoduct/buydemand/detail")
class ProductBuyDemandDetailActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    /**
     * Filled by router injection under KEY_OBJECT. Nearly every method reads it, so initData
     * checks isInitialized first and finishes the activity rather than touching an unset lateinit.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var buyDemandDetail: BuyDemandDetail
    /**
     * Backing list for the recommendation grid. The adapter wraps this same instance, so the page
     * callbacks change the grid by mutating this list and then notifying the adapter.
     */
    private val mList: MutableList<ProtoInfo> by lazy { ArrayList<ProtoInfo>() }
    private val mAdapter: ProductRecommendAdapter by lazy { ProductRecommendAdapter(mList) }
    /**
     * Page1 supplies the page number, size, isFirstPage and pageSize. load only issues the request
     * and reports back through finishLoad. The first call is loadPage(true) in initData, and later
     * calls come from load-more.
     */
    private val page: IPage by lazy { object : Page1() {
        override fun load(pageNumber: Int, size: Int) {
            // The request map carries only paging keys, so the recommendations do not depend on
            // the shown demand.
            val map = HashMap<String, Any>()
            map["pageNumber"] = pageNumber
            map["pageSize"] = size
            repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .protoTypeRecommend(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this@ProductBuyDemandDetailActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<ProtoInfo>>(errorHandler) {
                        override fun onNext(productInfos: List<ProtoInfo>) {
                            // A first-page result replaces the list instead of appending. For
                            // example, a refresh that returns 6 items while 10 are shown leaves
                            // exactly 6.
                            if (isFirstPage) {
                                mList.clear()
                            }
                            mList.addAll(productInfos)
                            // notifyInserted receives only this batch's size, matching the items
                            // just appended to the end of mList.
                            mAdapter.notifyInserted(productInfos.size)
                            // The flag passed to hideLoading is true when the batch is shorter
                            // than pageSize. For example, 7 items with a page size of 10 give
                            // true, and a full batch of 10 gives false.
                            swipeRefresh?.hideLoading(productInfos.size < pageSize)
                            // An empty batch reports false to the pager, while any non-empty batch
                            // reports true.
                            page.finishLoad(productInfos.isNotEmpty())
                        }

                        // Ends the pager and the refresh indicator before super hands the error to
                        // the shared errorHandler, so a failed request does not leave the layout
                        // loading.
                        override fun onError(t: Throwable) {
                            page.finishLoad(false)
                            swipeRefresh?.hideLoading(false)
                            super.onError(t)
                        }


                        // After the stream completes, the pager is also told to finish with its
                        // default argument.
                        override fun onComplete() {
                            super.onComplete()
                            page.finishLoad()
                        }
                    })
        }
    }
    }

    /**
     * Taps on grid items arrive here because initData registers this activity as the listener.
     * Items that are missing or not ProtoInfo show the data-error toast, and any other item opens
     * the product page with its id under KEY_ID.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        if (adapter.getItem(position) == null || adapter.getItem(position) !is ProtoInfo) {
            showToast(R.string.date_error)
            return
        }
        ARouter.getInstance().build("/PAGE/prssoduct")
            .withString("KEY_ID", (adapter.getItem(position) as ProtoInfo).id)
            .navigation()
    }

    /**
     * Returns the layout id that the base activity inflates before initData runs.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_buy_demand_detail
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (!::buyDemandDetail.isInitialized) {
            finish()
            return
        }
        // The header title uses the product name, not the demand's own name. The right header
        // image serves as the chat entry.
        header_title.text = buyDemandDetail.protoName
        header_image.background = resources.getDrawable(R.mipmap.ic_private_chat)
        header_left.setOnClickListener { finish() }
        header_right.setOnClickListener {
            // Login state is read from the cached device data under "SP_UserInfo". A null value
            // sends the user to login instead of chat.
            val userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?
            if (userInfo == null) {
                LoginNavigationCallbackImpl.login()
                return@setOnClickListener
            }
            // The publisher cannot chat with themselves, so a matching user id shows a toast and
            // stops.
            if (userInfo.id == buyDemandDetail.userId) {
                showToast("无法同自己聊天")
                return@setOnClickListener
            }
            // Opens a chat with the publisher and attaches a product card built from this demand
            // with type 8.
            PageUtils.jumpChat(activity, buyDemandDetail.userId, buyDemandDetail.userName
                    , ConversationProduct(id = buyDemandDetail.id, title = buyDemandDetail.name, price = buyDemandDetail.price.toDouble()
                , image = buyDemandDetail.coverPic,type = 8))
        }
        GlideArms.with(activity).load(buyDemandDetail.coverPic).into(buy_demand_detail_pic)
        // The avatar is sized to 36dp, center-cropped and then given 4dp rounded corners, in that
        // transform order.
        GlideArms.with(activity).load(buyDemandDetail.userAvatar).apply(RequestOptions().override(dp2px(36)).transform(CenterCrop(), RoundedCorners(dp2px(4)))).into(buy_demand_detail_user_avatar)
        buy_demand_detail_user_name.text = buyDemandDetail.userName
        // Shows the formatted creation time followed by the "publish" string resource.
        buy_demand_detail_time.text = StringBuilder().append(TimeUtils.format(buyDemandDetail.createTimeStamp)).append(getString(R.string.publish)).toString()
        // isColl equal to 1 shows the filled like icon, and any other value shows the outline
        // icon. The collect tap in onClick later swaps the icon from the server result.
        GlideArms.with(activity).load(if (buyDemandDetail.isColl == 1) R.mipmap.ic_like_purchase_details_pre else R.mipmap.ic_like_purchase_details_nor).into(buy_demand_detail_coll)
        buy_demand_detail_price.text = buyDemandDetail.price
        // floatType 0 hides the change label. A value of 1 shows "涨" in red, and every other value
        // shows "跌" in green. For example, floatType 2 with floatPrice 50 reads "跌¥50" in green.
        buy_demand_detail_price_float.visibility = if (buyDemandDetail.floatType == 0) View.GONE else View.VISIBLE
        buy_demand_detail_price_float.text = StringBuilder().append(if (buyDemandDetail.floatType == 1) "涨" else "跌").append('¥').append(buyDemandDetail.floatPrice).toString()
        buy_demand_detail_price_float.setTextColor(resources.getColor(if (buyDemandDetail.floatType == 1) R.color.custom_red else R.color.custom_green))
        // Builds the multi-line tip text by demand type. Type 1 gets SKU properties, origin price,
        // deposit and supplement payment. Every other type gets SKU properties, postage and origin
        // price. Prices pass through removeZero before display.
        val tagStr = StringBuilder()
        if (buyDemandDetail.type == 1) {
            buy_demand_detail_type.text = resources.getString(R.string.buy_demand_transfer)
            tagStr.append(buyDemandDetail.skuProperties)
            tagStr.append("\n")
            tagStr.append(getString(R.string.origin_price) + "：¥${buyDemandDetail.basePrice.removeZero()}")
            tagStr.append("\n")
            tagStr.append(getString(R.string.deposit) + "：¥${buyDemandDetail.reservePrice.removeZero()}")
            tagStr.append("\n")
            tagStr.append(getString(R.string.supplement_payment) + "：¥${buyDemandDetail.supplementPrice.removeZero()}")
        } else {
            buy_demand_detail_type.text = resources.getString(R.string.buy_demand_spot)
            tagStr.append(buyDemandDetail.skuProperties)
            tagStr.append("\n")
            // expressType 0 shows the free-postage string, and any other value shows cash on
            // delivery.
            tagStr.append(getString(R.string.postage) + "：${if (buyDemandDetail.expressType == 0) getString(R.string.free_postage) else getString(R.string.cash_on_delivery)}")
            tagStr.append("\n")
            tagStr.append(getString(R.string.origin_price) + "：¥${buyDemandDetail.basePrice.removeZero()}")
        }
        buy_demand_detail_tips.text = tagStr.toString()
        GlideArms.with(activity).load(buyDemandDetail.protoAvatar).into(buy_demand_detail_proto_pic)
        buy_demand_detail_proto_name.text = buyDemandDetail.protoName
        buy_demand_detail_proto_price.text = StringBuilder().append('¥').append(buyDemandDetail.basePrice.removeZero()).toString()
        // Formats the collection count into the like_people_point string resource.
        buy_demand_detail_proto_count.text = getString(R.string.like_people_point, buyDemandDetail.collNum)
        // canSell sets the bottom button's text, color and background. Values outside 0 to 3 keep
        // the layout defaults. onClick branches on the same codes, so the two places must stay in
        // step.
        when (buyDemandDetail.canSell) {
            0 -> {//不能销售
                buy_demand_detail_bottom_btn.text = getString(R.string.no_order_to_immediately)
                buy_demand_detail_bottom_btn.setTextColor(resources.getColor(R.color.custom_gray))
                buy_demand_detail_bottom_btn.setBackgroundResource(R.drawable.shape_c_eeeeee_12)
            }
            1 -> {//可立即销售
                buy_demand_detail_bottom_btn.text = getString(R.string.sale)
                buy_demand_detail_bottom_btn.setTextColor(resources.getColor(R.color.custom_white))
                buy_demand_detail_bottom_btn.setBackgroundResource(R.drawable.shape_c_000000_12)
            }
            2 -> {//可修改求购
                buy_demand_detail_bottom_btn.text = getString(R.string.edit)
                buy_demand_detail_bottom_btn.setTextColor(resources.getColor(R.color.custom_black))
                buy_demand_detail_bottom_btn.setBackgroundResource(R.drawable.shape_c_eeeeee_12)
            }
            3 -> {//已完成
                buy_demand_detail_bottom_btn.text = getString(R.string.deal_done)
                buy_demand_detail_bottom_btn.setTextColor(resources.getColor(R.color.custom_gray))
                buy_demand_detail_bottom_btn.setBackgroundResource(R.drawable.shape_c_eeeeee_12)
            }
        }
        // Load-more asks the pager for a following page (false). The initial first-page load
        // happens at the end of initData.
        swipeRefresh.setOnLoadMoreListener { page.loadPage(false) }
        product_recommend_recycler.layoutManager = GridLayoutManager(activity, 2)
        // Spacing of 14dp between the two columns, matching the span count given to the grid
        // manager.
        product_recommend_recycler.addItemDecoration(GridSpacingItemDecoration(2, dp2px(14), true))
        // The adapter is bound to the recycler before the empty view is set. The empty view shows
        // the no-recommendation message while mList has no items.
        mAdapter.bindToRecyclerView(product_recommend_recycler)
        mAdapter.setEmptyView(EmptyView1(activity).apply {
            setMsg(getString(R.string.no_recommend_product))
        })
        mAdapter.onItemClickListener = this
        // Starts the first recommendation page only after the adapter, empty view and listeners
        // are in place.
        page.loadPage(true)
    }

    /**
     * 更新详情内容
     */
    private fun updateDetailInfo() {
        // Requests the current demand's detail by id on the IO scheduler and delivers the result
        // on the main thread, bound to the activity lifecycle.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .buyDemandDetail(buyDemandDetail.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler) {
                    override fun onNext(detail: BuyDemandDetail) {
                    }
                })
    }

    /**
     * 页面各控件的点击事件
     */
    fun onClick(view: View) {
        // Every branch reads buyDemandDetail, so these taps assume initData has already confirmed
        // that it was injected.
        when (view.id) {
            R.id.buy_demand_detail_bottom_btn -> {//底部求购条
                // The bottom button reacts only to canSell 1 (sell now) and 2 (edit or take off
                // shelf). Codes 0 and 3 match the labels initData gave the button and start
                // nothing.
                when (buyDemandDetail.canSell) {
                    1 -> {//可立即销售
                        //立即销售
                        repositoryManager.obtainRetrofitService(ProductService::class.java)
                                .productFastSellDetail(mutableMapOf<String, Any>().apply {
                                    // The fast-sell detail is keyed by SKU id, demand type and the
                                    // demand id under pId.
                                    put("skuId", buyDemandDetail.skuId)
                                    put("type", buyDemandDetail.type)
                                    put("pId", buyDemandDetail.id)
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                                .compose(RxLifecycleUtils.bindToLifecycle(this))
                                .subscribe(object : ProgressSubscriber<ProtoFastSellDetail>(activity, errorHandler) {
                                    override fun onNext(fastSellDetail: ProtoFastSellDetail) {
                                        // super.onNext runs first so the progress subscriber can
                                        // finish its own handling before navigation.
                                        super.onNext(fastSellDetail)
                                        // Opens the fast-sell page with the returned detail. The
                                        // login callback handles the case where the route requires
                                        // login.
                                        ARouter.getInstance().build("/PAGE/prssoduct/sell/fast")
                                                .withObject("KEY_OBJECT", fastSellDetail).let {
                                            it.navigation(activity, LoginNavigationCallbackImpl())
                                        }
                                        // This page closes 500ms after navigation is started. The
                                        // safe call covers an activity reference that is already
                                        // gone.
                                        view.postDelayed({
                                            activity?.finish()
                                        }, 500)
                                    }
                                })
                    }
                    2 -> {//可修改求购
                        MenuDialog.Builder(activity).apply {
                            // The two menu labels double as keys. onSelected compares the selected
                            // data against the same string resources to choose the action.
                            setList(mutableListOf<String>().apply {
                                add(getString(R.string.update_price))
                                add(getString(R.string.off_shelf))
                            })
                                .setListener(object : MenuDialog.OnListener<Any> {
                                    override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                                        when (data) {
                                            getString(R.string.update_price) -> {
                                                // The edit route receives the SKU id, the demand id
                                                // as KEY_ATTACH, and the demand type.
                                                ARouter.getInstance().build("/PAGE/prssoduct/buydemand/ready")
                                                    .withString("KEY_ID", buyDemandDetail.skuId)
                                                    .withString("KEY_ATTACH", buyDemandDetail.id)
                                                    .withInt("KEY_TYPE", buyDemandDetail.type)
                                                    .navigation(activity,LoginNavigationCallbackImpl())
                                            }
                                            getString(R.string.off_shelf) -> {
                                                // Taking the demand off shelf asks for confirmation
                                                // first. Nothing is sent unless the user confirms.
                                                MessageDialog.Builder(activity)
                                                    .setMessage("该求购正在上架状态\n是否下架？")
                                                    .setListener(object : MessageDialog.OnListener {
                                                        override fun onConfirm(dialog: BaseDialog?) {
                                                            repositoryManager.obtainRetrofitService(ProductService::class.java)
                                                                .buyDemandOrderGiveUp(buyDemandDetail.id)
                                                                .flatMap {
                                                                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                                                                        .buyDemandOrder(buyDemandDetail.id)
                                                                }
                                                                .subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .map { it.result }
                                                                .compose(RxLifecycleUtils.bindToLifecycle(this@ProductBuyDemandDetailActivity))
                                                                .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                                                                    // On success this opens the resulting order page,
                                                                    // shows the off-shelf toast and closes this detail
                                                                    // page.
                                                                    override fun onNext(order: BuyDemandOrder) {
                                                                        super.onNext(order)
                                                                        ARouter.getInstance().build("/PAGE/prssoduct/buydemand/order")
                                                                            .withObject("KEY_OBJECT", order)
                                                                            .navigation()
                                                                        showToast(R.string.off_shelf_success)
                                                                        finish()
                                                                    }
                                                                })
                                                        }
                                                    }).show()
                                            }
                                        }
                                    }

                                })
                        }.show()
                    }
                    3 -> {//已完成

                    }
                }
            }
            R.id.buy_demand_detail_coll -> {//收藏
                // Toggles collection of this demand with kind 4. The returned Int drives the icon:
                // 1 shows the filled icon, and anything else shows the outline.
                // buyDemandDetail.isColl itself is left unchanged.
                repositoryManager.obtainRetrofitService(UserService::class.java)
                    .addWant(buyDemandDetail.id, 4)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                        override fun onNext(t: Int) {
                            super.onNext(t)
                            GlideArms.with(activity).load(if (t == 1) R.mipmap.ic_like_purchase_details_pre else R.mipmap.ic_like_purchase_details_nor)
                                .into(buy_demand_detail_coll)
                        }

                    })
            }
            R.id.buy_demand_detail_pic -> {
                // Wraps the cover URL as a LocalMedia so the photo browser can show it.
                val media = LocalMedia().apply {
                    path = buyDemandDetail.coverPic
                    // The suffix check ignores case, so both "a.gif" and "a.GIF" are marked as
                    // image/gif. Any other ending leaves mimeType as LocalMedia's default.
                    if (path.endsWith("gif", true)) {
                        mimeType = "image/gif"
                    }
                }
                PhotoBrowserActivity.start(activity, media)
            }
            // The time, avatar and name all open the publisher's user center.
            R.id.buy_demand_detail_time,R.id.buy_demand_detail_user_avatar,R.id.buy_demand_detail_user_name -> {
                PageUtils.jumpUserCenter(activity, buyDemandDetail.userId)
            }
            R.id.buy_demand_detail_proto_layout -> {//产品点击
                // Opens the product linked to this demand by its proto id, using route kind 0.
                PageUtils.jumpRouter(activity, 0, buyDemandDetail.protoId)
            }
            R.id.buy_demand_detail_type -> {
                // Inflates a fresh tips view on each tap rather than reusing one.
                val contentView = ArmsUtils.inflate(activity, R.layout.widget_layout_popup_tips)
                val tv_tag = contentView.findViewById<TextView>(R.id.tv_tag)
                // Type 1 shows the transfer tip text, and every other type shows the spot tip
                // text, matching the type label set in initData.
                if (buyDemandDetail.type == 1) {
                    tv_tag.text = getString(R.string.buy_demand_transfer_tips)
                } else {
                    tv_tag.text = getString(R.string.buy_demand_spot_tips)
                }
                // The popup closes on an outside touch and is anchored to the tapped type label.
                val popUp = SmartPopupWindow.Builder.build(activity, contentView)
                        .setOutsideTouchDismiss(true)
                        .createPopupWindow()
                //显示在点击View的周围
                popUp.showAtAnchorView(view, 3, 2, dp2px(8), 0)
            }
        }
    }
}
