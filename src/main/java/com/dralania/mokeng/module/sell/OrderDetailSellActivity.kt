/*
 * Shows a seller-side view of one order, looked up by the id that ARouter injects into orderId. On
 * every resume, and when a "TAG_Refresh_Order" event is delivered, the presenter is asked for the
 * order. The result comes back through updateOrderDetail, which stores it in mOrderDetail and sets
 * every section's visibility and text from orderType and state. The click handlers read
 * mOrderDetail, so they do nothing until the first result has arrived. For state 211, a one-second
 * RxJava countdown writes the remaining receipt time and reloads the order when it runs out; it is
 * stopped before each redraw and in onDestroy.
 */
package com.dralania.mokeng.module.sell

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible

import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.sell.di.DaggerOrderDetailComponent
import com.dralania.mokeng.module.sell.di.OrderDetailContract
import com.dralania.mokeng.module.sell.di.OrderDetailPresenter
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.StepsView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.find
import org.simple.eventbus.Subscriber

/**
 * Registered with ARouter under this path, so other screens open it by path with a "KEY_ID" extra.
 * As the contract's View, it receives the loaded order through updateOrderDetail and can be closed
 * by the presenter through killMyself.
 */
@Route(path = "/PAGE/order/detail/sell")
class OrderDetailSellActivity : MySupportActivity<OrderDetailPresenter>(), OrderDetailContract.View {

    /**
     * Filled by ARouter from the route's extras under KEY_ID.
     */
    @Autowired(name = "KEY_ID")
    @JvmField
    var orderId: String? = null

    /**
     * The base setup runs first; the Dagger builder then binds this activity as the contract view
     * and supplies the app component, and inject fills mPresenter before initData or onResume use
     * it.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerOrderDetailComponent
                .builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

   override fun initView(savedInstanceState: Bundle?): Int = R.layout.sell_activity_order_detail

    /**
     * An order id that is null or empty cannot be loaded, so the screen shows a message and
     * closes. It returns before setting the header title.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (TextUtils.isEmpty(orderId)) {
            showMessage(getString(R.string.no_order_id))
            finish()
            return
        }
        val titleTextView = find<FontTextView>(R.id.header_title)
        titleTextView.text = getString(R.string.order_detail)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only the first, so changes made on screens opened from here
        // are shown when the user comes back. A null id skips the request.
        mPresenter?.getOrderDetail(orderId ?: return)
    }

    /**
     * ButterKnife binds these view ids to onClick, so an id added here needs a matching branch in
     * the when below.
     */
    @OnClick(R.id.header_left,
            R.id.order_detail_seller_name, R.id.order_detail_seller_avatar, R.id.order_detail_seller_type, R.id.order_detail_seller_contact,
            R.id.order_detail_product_layout, R.id.order_detail_express_layout, R.id.order_detail_order_number_copy, R.id.order_detail_bottom_right, R.id.order_detail_action_button
    )
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            // Both buttons act on the loaded order. Before the first updateOrderDetail call
            // mOrderDetail is null, and the also block is skipped.
            R.id.order_detail_action_button, R.id.order_detail_bottom_right -> {
                mOrderDetail?.also {
                    when (view.id) {
                        R.id.order_detail_action_button -> {//发货
                            // The action button opens the express dialog whatever the state is.
                            // updateOrderDetail makes it visible only in state 211.
                            OrderExpressDialog.newInstance(it.id).show(supportFragmentManager, "Order_Express")
                        }
                        R.id.order_detail_bottom_right -> {
                            // The bottom-right button's action follows the state. For example,
                            // state 201 opens the express dialog and state 301 opens the comment
                            // page. Any other state does nothing, and the bottom layout is made
                            // visible only for 201.
                            when (it.state) {
                                201 -> {//发货
                                    OrderExpressDialog.newInstance(it.id).show(supportFragmentManager, "Order_Express")
                                }
                                211 -> {//确认收货
                                    OrderExpressDialog.newInstance(it.id).show(supportFragmentManager, "Order_Confirm")
                                }
                                301 -> {//跳转评价页面
                                    ARouter.getInstance().build("/PAGE/product/comment")
                                            .withSerializable("KEY_OBJECT", it)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                }
                                111 -> {//转让
                                    ARouter.getInstance().build("/PAGE/product/new/transfer")
                                            .withObject("KEY_OBJECT", it)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                }
                            }
                        }
                    }
                }
            }
            // The avatar, name and type badge all open the user centre for the order's userId.
            R.id.order_detail_seller_avatar, R.id.order_detail_seller_name, R.id.order_detail_seller_type -> {
                mOrderDetail?.run { PageUtils.jumpUserCenter(activity, userId) }
            }
            R.id.order_detail_product_layout -> {
             // Nothing happens when protoId is null. Otherwise it is passed with type 0 to
             // PageUtils.jumpRouter.
             mOrderDetail?.protoId?.let { PageUtils.jumpRouter(activity,0, it) }
            }
            R.id.order_detail_express_layout -> {
                mOrderDetail?.run {
                    // With neither a tracking code nor a company there is nothing to look up. This
                    // return leaves onClick without navigating.
                    if (expressCode.isNullOrEmpty() && expressCompany.isNullOrEmpty()) return
                    // The result bean is created on demand and kept on mOrderDetail. A later click
                    // reuses it, and the next updateOrderDetail replaces it with the fresh order.
                    if (expressResult == null) expressResult = OrderDetail.ExpressResultBean()
                    expressResult.com = expressCompany
                    expressResult.nu = expressCode
                    ARouter.getInstance().build("/PAGE/order/express")
                            .withSerializable("KEY_OBJECT", expressResult)
                            .navigation()
                }
            }
            // Opens a chat with the order's user, passing the product id, name, order money, cover
            // and type so the conversation can show the product.
            R.id.order_detail_seller_contact -> {//联系买家
                mOrderDetail?.run { PageUtils.jumpChat(activity, userId.toString(), userName, ConversationProduct(pId, pName, orderMoney,  coverPic, pType)) }
            }
            // Copies the order-number view's displayed text. updateOrderDetail sets that text as
            // the order_number label, a colon and the code, so the clip holds the label as well as
            // the code.
            R.id.order_detail_order_number_copy -> {
                (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).let {
                    it.setPrimaryClip(ClipData.newPlainText("orderId", find<TextView>(R.id.order_detail_order_number).text))
                    showMessage(getString(R.string.copy_success))
                }
            }
        }
    }

    /**
     * Messages from the presenter and from this screen are shown as toasts.
     */
    override fun showMessage(message: String) {
        showToast(this, message)
    }

    override fun killMyself() {
        finish()
    }

    /**
     * Holds the most recent order from updateOrderDetail. It stays null until the first load.
     */
    private var mOrderDetail: OrderDetail? = null
    /**
     * The views that later branches may reveal are hidden first, and any running countdown is
     * closed. Each call then starts from that state, so a reload never leaves views from a
     * previous state showing.
     */
    override fun updateOrderDetail(detail: OrderDetail) {
        mOrderDetail = detail
        //隐藏一些元素
        find<LinearLayout>(R.id.order_detail_bottom_layout).isGone = true
        find<TextView>(R.id.order_detail_order_status).isGone = true
        find<RelativeLayout>(R.id.order_detail_express_layout).isGone = true
        find<TextView>(R.id.order_detail_action_button).isGone = true
        find<TextView>(R.id.order_detail_order_transfer_complete).isGone = true
        closeCountDownTimer()
        find<TextView>(R.id.order_detail_receive_time).isGone = true


        //授权码 property_card_name
        find<LinearLayout>(R.id.order_detail_property_card).isGone = detail.vipCode.isNullOrBlank()
        find<TextView>(R.id.property_card_name).text = getString(R.string.property_card_code)
        find<TextView>(R.id.property_card_activation_code).text = detail.vipCode
        // The picture is resized to a 160 dp square, center-cropped and then rounded at 4 dp.
        // Cropping comes first, so the corners fall on the cropped edges.
        GlideArms.with(activity).load(detail.vipPic).apply(
                RequestOptions()
                        .override(dp2px(160))
                        .transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(find<ImageView>(R.id.property_card_pic))
        // The layout sections follow orderType 10, 20 or 30. Any other type leaves these views as
        // the layout set them.
        when (detail.orderType) {
            10 -> {//线上预定  预定的时候已付定金 属于线上
                find<LinearLayout>(R.id.order_detail_order_type_book).isVisible = true
                find<RelativeLayout>(R.id.order_detail_order_type_spot).isGone = true
            }
            20 -> {//实物  交付中心
                find<RelativeLayout>(R.id.order_detail_receive_layout).isVisible = true
                find<LinearLayout>(R.id.order_detail_order_type_book).isGone = true
                find<RelativeLayout>(R.id.order_detail_order_type_spot).isVisible = true
                find<RelativeLayout>(R.id.order_detail_order_remark_layout).isVisible = true
                // Default-locale formatting with two decimals turns 12.5 into "12.50", or "12,50"
                // in a locale that uses a comma.
                find<TextView>(R.id.order_detail_order_total_money).text = String.format(Locale.getDefault(), "%.2f", detail.orderMoney)
            }
            30 ->{//线上尾款
                find<TextView>(R.id.order_detail_order_total_money_tip).text = getString(R.string.total_actually_paid)
                // Type 30 shows realOrderMoney under the total_actually_paid label, while type 20
                // shows orderMoney.
                find<TextView>(R.id.order_detail_order_total_money).text = String.format(Locale.getDefault(), "%.2f", detail.realOrderMoney)
                find<TextView>(R.id.order_detail_order_remark_tip).text = getString(R.string.final_payment_reminder)
                find<RelativeLayout>(R.id.order_detail_order_express_layout).isGone = true

            }
        }
        //订单状态
        when (detail.state) {
            // Closed states hide the steps and show the status text that was hidden at the top of
            // this method.
            901 -> {
                find<StepsView>(R.id.order_detail_order_step).isGone = true
                find<TextView>(R.id.order_detail_order_status).run {
                    isVisible = true
                    text = getString(R.string.order_already_close)
                }
            }
            902, 903 -> {
                find<StepsView>(R.id.order_detail_order_step).isGone = true
                find<TextView>(R.id.order_detail_order_status).run {
                    isVisible = true
                    text = getString(R.string.order_overtime_close)
                }
            }
            201 -> { //已支付
                find<StepsView>(R.id.order_detail_order_step).run {
                    isVisible = true
                    title = arrayOf<String>(if (detail.orderType == 10) getString(R.string.deposit_paid) else getString(R.string.auction_won),
                            if (detail.orderType == 10) getString(R.string.paid1) else getString(R.string.paid), getString(R.string.wait_delivery),
                            getString(R.string.to_be_received), getString(R.string.to_be_evaluated))
                    // Position 2 of the five titles marks the wait_delivery step. The bottom bar
                    // is revealed with a delivery button that onClick maps to the express dialog.
                    position = 2
                }
                find<LinearLayout>(R.id.order_detail_bottom_layout).isVisible = true
                find<TextView>(R.id.order_detail_bottom_right).text = getString(R.string.delivery)//去发货
                find<TextView>(R.id.order_detail_bottom_right).setTextColor(resources.getColor(R.color.custom_white))
                find<TextView>(R.id.order_detail_bottom_right).setBackgroundResource(R.drawable.shape_c_333333_4)
            }
            211 ->{//待收货 支持预定和实物
                find<StepsView>(R.id.order_detail_order_step).run {
                    isVisible = true
                    title = arrayOf<String>(if (detail.orderType == 10) getString(R.string.deposit_paid) else getString(R.string.auction_won),
                            if (detail.orderType == 10) getString(R.string.paid1) else getString(R.string.paid), getString(R.string.shipped),
                            getString(R.string.to_be_received), getString(R.string.to_be_evaluated))
                    position = 3
                }
                find<TextView>(R.id.order_detail_action_button).isVisible = true
                find<RelativeLayout>(R.id.order_detail_express_layout).isVisible = true
                //计算剩余时间
                if (detail.surplusTime > 0) time(detail.surplusTime)
            }
            101 -> {
                find<StepsView>(R.id.order_detail_order_step).run {
                    // For orderType 30 the steps are hidden, and the transfer-complete line below
                    // shows the buyer_has_placed_an_order text instead.
                    isVisible = detail.orderType != 30
                    title = arrayOf<String>(if (detail.orderType == 10) getString(R.string.pending_deposit) else getString(R.string.auction_won),
                            if (detail.orderType == 10)getString(R.string.to_be_supplemented) else getString(R.string.wait_pay),
                            getString(R.string.wait_delivery), getString(R.string.to_be_received), getString(R.string.to_be_evaluated))
                    // Position 0 is used for orderType 10, and 1 for every other type.
                    position = if (detail.orderType == 10) 0 else 1
                }
                find<TextView>(R.id.order_detail_order_transfer_complete).isVisible = detail.orderType == 30
                find<TextView>(R.id.order_detail_order_transfer_complete).text = getString(R.string.buyer_has_placed_an_order)
            }
            // States 111/121 and 112/122 set the same titles and position 1 whatever orderType is.
            111, 121 -> {
                find<StepsView>(R.id.order_detail_order_step).run {
                    isVisible = true
                    title = arrayOf<String>(getString(R.string.deposit_paid), getString(R.string.to_be_supplemented), getString(R.string.wait_delivery),
                            getString(R.string.to_be_received), getString(R.string.to_be_evaluated))
                    position = 1
                }
            }
            112, 122 -> {
                find<StepsView>(R.id.order_detail_order_step).run {
                    isVisible = true
                    title = arrayOf<String>(getString(R.string.deposit_paid), getString(R.string.to_be_supplemented), getString(R.string.wait_delivery),
                            getString(R.string.to_be_received), getString(R.string.to_be_evaluated))
                    position = 1
                }
            }
            301 -> {//已收货
                find<StepsView>(R.id.order_detail_order_step).run {
                    isVisible = true
                    title = arrayOf(if (detail.orderType == 10) getString(R.string.deposit_paid) else getString(R.string.auction_won),
                            if (detail.orderType == 10) getString(R.string.paid1) else getString(R.string.paid), getString(R.string.shipped),
                            getString(R.string.received), getString(R.string.to_be_evaluated))
                    position = 4
                }
                find<RelativeLayout>(R.id.order_detail_express_layout).isVisible = true
            }
            311 -> {//待评价
                // For type 30 the order ends with the transfer-complete text. Other types show all
                // five steps at position 5 along with the express section.
                if (detail.orderType == 30) {
                    find<TextView>(R.id.order_detail_order_transfer_complete).isVisible = true
                    find<TextView>(R.id.order_detail_order_transfer_complete).text = getString(R.string.trans_complete)
                } else {
                    find<StepsView>(R.id.order_detail_order_step).run {
                        isVisible = true
                        title = arrayOf(if (detail.orderType == 10) getString(R.string.deposit_paid) else getString(R.string.auction_won),
                                if (detail.orderType == 10) getString(R.string.paid1) else getString(R.string.paid), getString(R.string.shipped),
                                getString(R.string.received), getString(R.string.evaluated))
                        position = 5
                    }
                    find<RelativeLayout>(R.id.order_detail_express_layout).isVisible = true
                }
            }
            905 -> {//申请转让
                find<TextView>(R.id.order_detail_order_transfer_complete).isVisible = true
                find<TextView>(R.id.order_detail_order_transfer_complete).text = getString(R.string.trans_complete)
            }
            312 -> {//延时转让
                find<TextView>(R.id.order_detail_order_transfer_complete).isVisible = true
                find<TextView>(R.id.order_detail_order_transfer_complete).text = getString(R.string.trans_complete)
            }
            908 -> {//已转让申请未发货
                find<TextView>(R.id.order_detail_order_transfer_complete).isVisible = true
                find<TextView>(R.id.order_detail_order_transfer_complete).text = getString(R.string.not_shipped_over_time)
                find<TextView>(R.id.order_detail_order_overtime_tips).isVisible = true
                find<RelativeLayout>(R.id.order_detail_receive_layout).isGone = true
            }
        }
        // For type 30 the remark line shows remindMobile (see below), so without a mobile number
        // the whole remark row is hidden.
        if (detail.orderType == 30 && TextUtils.isEmpty(detail.remindMobile)) find<RelativeLayout>(R.id.order_detail_order_remark_layout).isGone = true
        //收货人信息
        find<TextView>(R.id.order_detail_receive_name).text = "${getString(R.string.receiver)}：${detail.reciver}"
        find<TextView>(R.id.order_detail_receive_phone).text = detail.mobile
        find<TextView>(R.id.order_detail_receive_address).text = detail.fullAddress
        //物流信息
        detail.expressResult?.let {
            find<TextView>(R.id.order_detail_express).run {
                if (detail.expressResult.data.isNullOrEmpty())
                    text = detail.expressResult.message
                else
                    text = detail.expressResult.data[0].context
            }
        } ?: find<TextView>(R.id.order_detail_express).run {
            text = getString(R.string.no_query_result)
        }
        //商品信息
        find<TextView>(R.id.order_detail_product_name).text = detail.pName
        find<TextView>(R.id.order_detail_product_sku).text = detail.skuProperties
        // The count is shown as "x" plus the number, for example "x2". The price uses two decimals
        // after "¥".
        find<TextView>(R.id.order_detail_product_count).text = String.format(Locale.getDefault(), "x%d", detail.buyCounts)
        find<TextView>(R.id.order_detail_product_price).text = String.format(Locale.getDefault(), "¥%.2f", detail.orderMoney)
        GlideArms.with(activity).load(detail.coverPic).into(find<ImageView>(R.id.order_detail_product_pic))
        //运费
        find<TextView>(R.id.order_detail_order_express).text = when (detail.expressType) {
            0 -> getString(R.string.free_postage) //包邮
            1 -> getString(R.string.cash_on_delivery) //货到付款
            else -> "+¥${detail.expressMoney}"//固定邮费
        }
        //备注 如果线上尾款 使用提醒提售
        find<TextView>(R.id.order_detail_order_remark).text = if (detail.orderType == 30)detail.remindMobile else detail.remark
        // This block runs after the state switch, so for type 10 it overrides the remark and
        // receive-layout visibility set there. States 101 and 901–905 put supplementMoney in the
        // supplement field and reserveMoney in the reserve field. The paid and deposit states swap
        // the two amounts and relabel both rows.
        if (detail.orderType == 10) {//线上预定
            when (detail.state) {
                101 -> {//未补款
                    find<TextView>(R.id.order_detail_book_supplement).text = String.format(Locale.getDefault(), "¥%.2f", detail.supplementMoney)
                    find<TextView>(R.id.order_detail_book_reserve).text = String.format(Locale.getDefault(), "%.2f", detail.reserveMoney)
                    find<TextView>(R.id.order_detail_book_phone).text = detail.remindMobile
                    find<RelativeLayout>(R.id.order_detail_order_remark_layout).isGone = true
                    find<RelativeLayout>(R.id.order_detail_receive_layout).isGone = true
                }
                201, 211, 301, 311, 312 -> {//已付款
                    // For these states the first row is relabelled deposit_paid and gets
                    // reserveMoney, and the second row gets supplementMoney. The phone row is
                    // hidden and the receiver section is shown.
                    find<TextView>(R.id.order_detail_book_text1).text = getString(R.string.deposit_paid) + "："
                    find<TextView>(R.id.order_detail_book_text2).text = getString(R.string.supplement_payment) + "："
                    find<TextView>(R.id.order_detail_book_supplement).text = String.format(Locale.getDefault(), "¥%.2f", detail.reserveMoney)
                    find<TextView>(R.id.order_detail_book_reserve).text = String.format(Locale.getDefault(), "%.2f", detail.supplementMoney)
                    find<RelativeLayout>(R.id.order_detail_order_remark_layout).isVisible = true
                    find<RelativeLayout>(R.id.order_detail_book_phone_root_layout).isGone = true
                    find<RelativeLayout>(R.id.order_detail_receive_layout).isVisible = true
                }
                111, 112, 121, 122, 123 -> {//已付定金
                    find<TextView>(R.id.order_detail_book_text1).text = getString(R.string.deposit_paid) + "："
                    find<TextView>(R.id.order_detail_book_text2).text = getString(R.string.balance_to_be_paid) + "："
                    find<TextView>(R.id.order_detail_book_supplement).text = String.format(Locale.getDefault(), "¥%.2f", detail.reserveMoney)
                    find<TextView>(R.id.order_detail_book_reserve).text = String.format(Locale.getDefault(), "%.2f", detail.supplementMoney)//尾款
                    find<TextView>(R.id.order_detail_book_phone).text = detail.remindMobile
                    find<RelativeLayout>(R.id.order_detail_order_remark_layout).isGone = true
                    find<RelativeLayout>(R.id.order_detail_receive_layout).isGone = true
                }
                901, 902, 903, 905 -> {
                    find<TextView>(R.id.order_detail_book_supplement).text = String.format(Locale.getDefault(), "¥%.2f", detail.supplementMoney)
                    find<TextView>(R.id.order_detail_book_reserve).text = String.format(Locale.getDefault(), "%.2f", detail.reserveMoney)
                    find<TextView>(R.id.order_detail_book_phone).text = detail.remindMobile
                    find<RelativeLayout>(R.id.order_detail_order_remark_layout).isGone = true
                }
            }
        }
        //seller
        GlideArms.with(activity).load(detail.userAvatar).error(R.mipmap.ic_default_avatar)
                .placeholder(R.mipmap.ic_default_avatar).into(find<ImageView>(R.id.order_detail_seller_avatar))
        find<TextView>(R.id.order_detail_seller_name).text = detail.userName
        // The badge shows only when targetType is 0. Its drawable level is set to targetVipLevel,
        // which changes the image only if the drawable reacts to levels.
        find<ImageView>(R.id.order_detail_seller_type).isVisible = detail.targetType == 0
        find<ImageView>(R.id.order_detail_seller_type).setImageLevel(detail.targetVipLevel)
        //order
        find<TextView>(R.id.order_detail_order_number).text = String.format(getString(R.string.order_number)+"：%s", detail.orderCode)
        // The payment line is hidden when payType is null. Values 0, 1 and 5 map to named methods,
        // and any other value shows the unknown string.
        find<TextView>(R.id.order_detail_order_pay_type).isVisible = detail.payType != null
        if (detail.payType != null)
            find<TextView>(R.id.order_detail_order_pay_type).text = "${getString(R.string.payment_method)}："+getString(when (detail.payType) {
                0 -> R.string.zhifubao
                1 -> R.string.wexin
                5 -> R.string.balance
                else -> R.string.unknown
            })
        // The payment number and payment time lines each show only when their value is non-empty.
        // The creation time is always written.
        find<TextView>(R.id.order_detail_order_pay_number).isVisible = !TextUtils.isEmpty(detail.payCode)
        if (!TextUtils.isEmpty(detail.payCode))
            find<TextView>(R.id.order_detail_order_pay_number).text = String.format(getString(R.string.pay_number)+"：%s", detail.payCode)
        find<TextView>(R.id.order_detail_order_create_time).text = String.format(getString(R.string.order_create_time)+"：%s", detail.createTime)
        find<TextView>(R.id.order_detail_order_pay_time).isVisible = !TextUtils.isEmpty(detail.payTime)
        if (!TextUtils.isEmpty(detail.payTime))
            find<TextView>(R.id.order_detail_order_pay_time).text = String.format(getString(R.string.pay_time)+"：%s", detail.payTime)
    }

    /**
     * Holds the running countdown subscription. time closes any earlier one first, so at most one
     * runs at a time.
     */
    private var countDownTimer: Disposable? = null
    /**
     * leftTime is in seconds. The interval emits 0, 1, 2… one second apart, starting at once, and
     * each tick is handled on the main thread. With leftTime 3, ticks 0 to 3 show 3000, 2000, 1000
     * and 0 ms. Tick 4 still shows 0 ms, then 4 > 3 stops the timer, reloads the order and hides
     * the line.
     */
    fun time(leftTime: Long) {
        closeCountDownTimer()
        countDownTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // If the view lookup returns null, the timer is stopped and the tick ends
                    // before the find calls below are reached.
                    if (findViewById<TextView>(R.id.order_detail_order_pay_time) == null) return@subscribe closeCountDownTimer()
                    find<TextView>(R.id.order_detail_receive_time).visibility = View.VISIBLE
                    // The clamp keeps the displayed time from going negative on the final tick,
                    // where the tick count is already past leftTime.
                    val l = Math.max(leftTime - it, 0) * 1000
                    find<TextView>(R.id.order_detail_receive_time).text = Html.fromHtml(
                            formatTime(l)
                    )
                    if (it > leftTime) {
                        closeCountDownTimer()
                        // The reload brings the state after the countdown. Its updateOrderDetail
                        // call closes timers again and restarts one only if surplusTime is still
                        // positive.
                        orderId?.let { id -> mPresenter?.getOrderDetail(id) }
                        find<TextView>(R.id.order_detail_receive_time).visibility = View.GONE
                    }
                }
    }

    /**
     * Splits milliseconds into days, hours and minutes, and drops any leftover seconds. For
     * example, 90,061,000 ms gives 1 day, with 3,661,000 ms left over. That leaves 1 hour and
     * 61,000 ms, which gives 1 minute. The string resource receives these three numbers and its
     * markup is parsed by Html.fromHtml.
     */
    private fun formatTime(l: Long): String =
            getString(R.string.buyer_confirms_receipt_countdown,
                    l / (24 * 60 * 60 * 1000),
                    l % (24 * 60 * 60 * 1000) / (60 * 60 * 1000),
                    (l % (24 * 60 * 60 * 1000) % (60 * 60 * 1000)) / (60 * 1000)
            )

    /**
     * Can be called any number of times. The dispose is skipped if the subscription is already
     * disposed, and the field is cleared so a later time call starts fresh.
     */
    fun closeCountDownTimer() {
        countDownTimer?.run {
            if (!isDisposed)
                dispose()
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so none run against this activity's views after it is destroyed.
        closeCountDownTimer()
    }

    /**
     * Handles EventBus events posted with the "TAG_Refresh_Order" tag by reloading the order. The
     * Boolean payload is not used, and a null orderId skips the request.
     */
    @Subscriber(tag = "TAG_Refresh_Order")
    fun refresh(bool: Boolean?) {
        mPresenter?.getOrderDetail(orderId ?: return)
    }

}
