/*
 * Shows one order, refetching it through the presenter each time the activity resumes and pushing
 * each result into the four section fragments and into the price, countdown and payment views. The
 * order id and sell flag arrive as route extras. Pay and id-change events can replace the id, and
 * the detail is then refetched with the new id. Remark and address picker results go back to the
 * presenter as order updates, and order events as refetches or receipt confirmations. The last
 * delivered OrderDetail is kept so that countdown ticks, the property-card prompt and the
 * pay-success share dialog can read it.
 */
package com.dralania.mokeng.module.buy

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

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
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.newversion.ProductShare
import com.dralania.mokeng.app.event.OrderEvent
import com.dralania.mokeng.app.event.PaySuccessEvent
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.MoLiDeliverProductDialog1
import com.dralania.mokeng.module.buy.di.DaggerOrderDetailComponent
import com.dralania.mokeng.module.buy.di.OrderDetailContract
import com.dralania.mokeng.module.buy.di.OrderDetailPresenter
import com.dralania.mokeng.module.buy.part.ODPartBottomFragment
import com.dralania.mokeng.module.buy.part.ODPartExpressFragment
import com.dralania.mokeng.module.buy.part.ODPartOrderFragment
import com.dralania.mokeng.module.buy.part.ODPartTitleFragment
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import kotlinx.android.synthetic.main.buy_activity_order_detail.*

import org.simple.eventbus.Subscriber

/**
 * Shows one order. The title, express, order and bottom sections are fragments in the layout, and
 * this activity fills them from each fetched OrderDetail.
 */
@Route(path = "/PAGE/order/detail")
class OrderDetailActivity : MySupportActivity<OrderDetailPresenter>(), OrderDetailContract.View {
    /**
     * Route extra "KEY_ID", filled by the generated injector. Later changed by pay and id-change
     * events, so it is the id used by every later fetch and update.
     */
    @Autowired(name = "KEY_ID")
    @JvmField
    var orderId: String? = null
    /**
     * Route extra "KEY_BOOLEAN". It stays false when the extra is absent and is copied onto each
     * fetched detail before the fragments see it.
     */
    @Autowired(name = "KEY_BOOLEAN")
    @JvmField
    var sell: Boolean = false
    /**
     * Last detail passed to updateOrderDetail. It is null until the first fetch returns.
     */
    private var mOrderDetail: OrderDetail? = null
    /**
     * The four section fragments are looked up once in initData. Every call to them is a safe
     * call, so a section missing from the layout is skipped.
     */
    private var partTitleFragment: ODPartTitleFragment? = null
    private var partExpressFragment: ODPartExpressFragment? = null
    private var partBottomFragment: ODPartBottomFragment? = null
    private var partOrderFragment: ODPartOrderFragment? = null
    override fun initView(savedInstanceState: Bundle?) = R.layout.buy_activity_order_detail

    /**
     * Builds the Dagger component from the app component and this view, then injects the
     * presenter.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerOrderDetailComponent
            .builder()
            .appComponent(appComponent)
            .view(this)
            .build()
            .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // An empty or null id closes the screen with a message before any view or fragment is set
        // up.
        if (TextUtils.isEmpty(orderId)) {
            showMessage(getString(R.string.no_order_id))
            finish()
            return
        }
        header_title.text = getString(R.string.order_detail)
        // The nullable cast yields null when no fragment has that id, but a fragment of another
        // type throws.
        partTitleFragment = supportFragmentManager.findFragmentById(R.id.order_detail_part_title) as ODPartTitleFragment?
        partExpressFragment = supportFragmentManager.findFragmentById(R.id.order_detail_part_express) as ODPartExpressFragment?
        partBottomFragment = supportFragmentManager.findFragmentById(R.id.order_detail_part_bottom) as ODPartBottomFragment?
        partOrderFragment = supportFragmentManager.findFragmentById(R.id.order_detail_part_order) as ODPartOrderFragment?

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first. The screen therefore refreshes after returning
        // from the remark editor, the address picker or payment.
        mPresenter?.getOrderDetail(orderId!!)
    }

    @OnClick(
        R.id.header_left, R.id.order_detail_order_number_copy
    )
    fun onClick(view: View) {
        when (view.id) {
            com.zalrevel.oqwj.R.id.header_left -> {
                finish()
            }
            R.id.order_detail_order_number_copy->{
                // Copies the view's text as displayed, which includes the label prefix set in
                // updateOrderDetail.
                val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText("orderId", order_detail_order_number.text))
                showMessage(getString(R.string.copy_success))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. For the two handled codes, data is assumed
        // non-null.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // RequestCode.Edit returns the edited remark as a String under "KEY_OBJECT".
            // "orderIds" is sent only when the id is not blank.
            Constants.RequestCode.Edit -> {
                val remark = data!!.getStringExtra("KEY_OBJECT")// 编辑备注
                mPresenter?.orderUpdate(orderId ?: "", mutableMapOf<String, Any>().apply {
                    if(!orderId.isNullOrBlank()) put("orderIds", orderId!!)
                    put("remark", remark)
                })
            }
            Constants.RequestCode.Address_Choose -> {
                // RequestCode.Address_Choose returns a Serializable AddressInfo, and only its id
                // is sent as "addressId".
                val addressInfo = data!!.getSerializableExtra("KEY_OBJECT") as AddressInfo// 编辑地址
                mPresenter?.orderUpdate(orderId ?: "", mutableMapOf<String, Any>().apply {
                    if(!orderId.isNullOrBlank()) put("orderIds", orderId!!)
                    put("addressId", addressInfo.id)
                })
            }
        }
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    override fun killMyself() {
        finish()
    }

    override fun updateOrderDetail(detail: OrderDetail) {
        // The fragments receive the detail with the sell flag already set from the route.
        detail.sell = sell
        partTitleFragment?.setData(detail)
        partExpressFragment?.setData(detail)
        partBottomFragment?.setData(detail)
        partOrderFragment?.setData(detail)
        mOrderDetail = detail
        proto_order_count.text = "共${detail.buyCounts}件"
        // The first child order always supplies the property text and the first cover. Its text is
        // hidden once there are two or more child orders, and covers two and three load only when
        // those entries exist.
        proto_order_text1.text = detail.childOrderList[0].skuProperties
        proto_order_text1.visibility = if (detail.childOrderList.size > 1) View.GONE else View.VISIBLE
        proto_order_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bf = MoLiDeliverProductDialog1.newInstance(detail.childOrderList)
                bf.show(supportFragmentManager, MoLiDeliverProductDialog1::class.simpleName)
            }
        })
        GlideArms.with(activity)
            .load(detail.childOrderList[0].coverPic)
            .apply(RequestOptions().override((dp2px(64) )).transform(CenterCrop(), RoundedCorners(dp2px(8))))
            .into(proto_order_image1)

        if (detail.childOrderList.size > 1) {
            GlideArms.with(activity)
                .load(detail.childOrderList[1].coverPic)
                .apply(RequestOptions().override((dp2px(64))).transform(CenterCrop(), RoundedCorners(dp2px(8))))
                .into(proto_order_image2)
        } else {
            // Clearing the slot keeps a previous order's second cover from lingering after a
            // refresh that returns fewer child orders.
            GlideArms.with(activity).clear(proto_order_image2)
        }

        if (detail.childOrderList.size > 2) {
            GlideArms.with(activity)
                .load(detail.childOrderList[2].coverPic)
                .apply(RequestOptions().override((dp2px(64) )).transform(CenterCrop(), RoundedCorners(dp2px(8))))
                .into(proto_order_image3)
        } else {
            GlideArms.with(activity).clear(proto_order_image3)
        }

        // Price rows depend on orderType. Type 30 shows coupon and balance deductions with the
        // paid total for a buyer, or only the sale price when sell is set. Type 20 adds a shipping
        // row. Other types show only shipping, with the amount visible just for expressType 2.
        if (detail.orderType == 30) {
            order_express_num_layout.visibility = View.VISIBLE
            if (!sell) {
                order_xianhuo_layout.visibility = View.VISIBLE
                order_xianhuo_text1.text = "-¥" + (detail.couponMoney.toString()).removeZero()
                order_xianhuo_text2.text = "-" + (detail.balanceMoney.toString()).removeZero()
                order_xianhuo_tips3.visibility = View.GONE
                order_xianhuo_text3.visibility = View.GONE

                order_express_text_tips.text = "实付总额："
                order_express_num.text = (detail.realOrderMoney.toString()).removeZero()
            } else {
                order_express_text_tips.text = "出售价："
                order_express_num.text = (detail.orderMoney.toString()).removeZero()
            }

        } else if (detail.orderType == 20) {
            order_express_text_tips.text = "售价："
            order_express_num_layout.visibility = View.VISIBLE
            order_express_num.text = (detail.orderMoney.toString()).removeZero()
            order_xianhuo_layout.visibility = View.VISIBLE
            // 运费：包邮（0）、到货付款（1）、其他显示运费金额
            order_xianhuo_text1.text = "-¥" + (detail.couponMoney.toString()).removeZero()
            order_xianhuo_text2.text = "-" + (detail.balanceMoney.toString()).removeZero()
            // The shipping row shows 包邮 for 0, 到货付款 for 1 and otherwise +¥ with expressMoney, e.g.
            // expressType 3 with expressMoney 12 gives "+¥" followed by removeZero of "12.0".
            order_xianhuo_text3.text =
                detail.expressType.let {
                    when (it) {
                        0 -> "包邮"
                        1 -> "到货付款"
                        else -> "+¥" + (detail.expressMoney.toString()).removeZero()
                    }
                }

            order_express_text_tips.text = "实付总额："
            order_express_num.text = (detail.realOrderMoney.toString()).removeZero()
        } else {
            order_express_text.visibility =
                if (detail.expressType == 2) View.GONE else View.VISIBLE// 0包邮, 1到货付款, 2显示运费金额
            order_express_text.text =
                detail.expressType.let { if (it == 0) "包邮" else "到货付款" }
            order_express_num_layout.visibility =
                if (detail.expressType == 2) View.VISIBLE else View.GONE
            order_express_num.text = (detail.expressMoney.toString()).removeZero()
        }

        // Only states 101, 121 and 122 run a countdown from surplusTime. Any other state stops a
        // timer left from an earlier fetch. mOrderDetail is assigned above this call, so
        // updateTime can read it from the first tick.
        if (detail.state == 101 || detail.state == 121 || detail.state == 122) {
            mPresenter?.time(detail.surplusTime)
        } else {
            mPresenter?.closeCountDownTimer()
        }
        order_detail_order_number.text =
            String.format(getString(R.string.order_number) + "：%s", detail.orderCode)
        // The pay type row is hidden when payType is null. The values 0, 1 and 5 map to their
        // named strings, and any other value maps to the unknown string.
        order_detail_order_pay_type.visibility = if (detail.payType == null) View.GONE else View.VISIBLE
        if (detail.payType != null) order_detail_order_pay_type.text =
            getString(R.string.payment_method) + "：" + when (detail.payType) {
                0 -> getString(R.string.zhifubao)
                1 -> getString(R.string.wechat_pay)
                5 -> getString(R.string.balance)
                else -> getString(R.string.unknown)
            }
        order_detail_order_pay_number.visibility = if (TextUtils.isEmpty(detail.payCode)) View.GONE else View.VISIBLE
        if (!TextUtils.isEmpty(detail.payCode)) order_detail_order_pay_number.text =
            String.format(getString(R.string.pay_number) + "：%s", detail.payCode)
        order_detail_order_create_time.text = String.format(
            getString(R.string.order_create_time) + "：%s",
            detail.createTime
        )
        order_detail_order_pay_time.visibility = if (!TextUtils.isEmpty(detail.payTime)) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(detail.payTime)) order_detail_order_pay_time.text =
            String.format(getString(R.string.pay_time) + "：%s", detail.payTime)
    }

    /**
     * Receives each countdown tick as formatted text and updates the title and bottom sections.
     */
    override fun updateTime(leftTime: String) {
        // Returns early when the view lookup yields null, so a tick arriving without a layout
        // changes nothing.
        if (order_detail_order_pay_type == null) return
        // The checks run in order, so the state check wins. orderType 10 in state 121 gets
        // pay_supplement, not pay_deposit, while orderType 10 in state 101 gets pay_deposit.
        var text = getString(R.string.pay_now)
        if (mOrderDetail!!.orderType == 10)
            text = getString(R.string.pay_deposit)
        if (mOrderDetail!!.state == 121 || mOrderDetail!!.state == 122)
            text = getString(R.string.pay_supplement)
        partTitleFragment?.updateTime(leftTime)
        // The bottom section receives a template whose %s takes leftTime, e.g. "<pay_now> (00 : 05
        // : 12)".
        partBottomFragment?.updateTime("$text (%s)", leftTime)
        // Compares against the exact text of an expired timer. Only then are the title, express
        // and order sections switched to their overtime state.
        if (leftTime == "00 : 00 : 00") {
            partTitleFragment?.showOverTimeLayout()
            partExpressFragment?.showOverTime()
            partOrderFragment?.showOverTime()
        }
    }

    /**
     * Prompts only for an order with isAuth above zero and no vipCodeId, and does nothing before
     * the first detail arrives. Confirming opens the activation page with this order's id.
     */
    override fun showProperty() {
        mOrderDetail?.let {
            if (it.isAuth > 0 && it.vipCodeId == null) {
                MessageDialog.Builder(activity)
                    .setMessage(R.string.bind_property_card_confirm)
                    .setCancel(R.string.say_another_day)
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            ARouter.getInstance()
                                .build("/PAGE/property/activation")
                                .withString("KEY_ID", it.id)
                                .navigation(activity, LoginNavigationCallbackImpl())
                        }
                    })
                    .show()
            }
        }
    }

    @Subscriber(tag = "TAG_Order_Receive")
    fun receiveEvent(event: OrderEvent) {
        // Type 1 refetches, and type 2 asks before confirming receipt by the detail's id. Other
        // types are ignored.
        when (event.type) {
            1 -> mPresenter?.getOrderDetail(orderId ?: "")
            2 -> MessageDialog.Builder(activity)
                .setMessage(R.string.received_confirm1)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        mPresenter?.orderConfirm(mOrderDetail?.id ?: "")
                    }
                })
                .show()
        }
    }

    @Subscriber(tag = "TAG_Pay")
    fun payEvent(successEvent: PaySuccessEvent) {
        // Ticket payments leave this screen. More than one item goes to the buy home list, and a
        // single item goes to the ticket page for the paid order.
        if (successEvent.isTicket) {
            if (successEvent.buyCount > 1) {
                ARouter.getInstance()
                    .build("/PAGE/buy/home")
                    .withInt("KEY_TYPE", -1)
                    .navigation(activity, LoginNavigationCallbackImpl())
            } else {
                ARouter.getInstance()
                    .build("/PAGE/ticket")
                    .withString("KEY_ID", successEvent.orderId)
                    .navigation()
            }
            finish()
            return
        }
        // A multi-item payment without isJumpDetail goes to the buy home list and finishes.
        // Otherwise the paid order is refetched. Either way, the id and share steps below still
        // run.
        if(successEvent.buyCount > 1 && !successEvent.isJumpDetail) {
            ARouter.getInstance()
                .build("/PAGE/buy/home")
                .withBoolean("KEY_BOOLEAN", true)
                .withInt("KEY_TYPE", -1)
                .navigation(activity, LoginNavigationCallbackImpl())
            finish()
        } else {
            mPresenter?.getOrderDetail(successEvent.orderId)
        }
        // Adopts the paid order's id so later resumes and updates target it.
        if (orderId != successEvent.orderId) {
            orderId = successEvent.orderId
        }
        // Uses the detail already held, which is the one last delivered, not the refetch just
        // requested. Types 40 and 50, type 20 with targetType 0, type 10 in states 121 or 122, and
        // pType 7 get no share dialog.
        mOrderDetail?.let {
            if (it.orderType == 40 || it.orderType == 50) return
            if (it.orderType == 20 && it.targetType == 0) return
            if (it.orderType == 10 && (it.state == 121 || it.state == 122)) return
            if (it.getpType() == 7) return
            ARouter.getInstance()
                .build("/PAGE/product/share/dialog")
                .withSerializable(
                    "KEY_OBJECT", ProductShare(
                        it.protoId,
                        it.getpName(),
                        it.coverPic,
                        it.skuProperties,
                        when (it.orderType) {
                            // Subtracted through BigDecimal so decimal digits stay exact, e.g.
                            // base 0.3 minus supplement 0.1 gives 0.2 rather than
                            // 0.19999999999999998.
                            10 -> it.baseOrderMoney.toBigDecimal().minus(it.supplementMoney.toBigDecimal()).toDouble()
                            20 -> it.orderMoney
                            30 -> it.orderMoney.toBigDecimal().minus(it.supplementMoney.toBigDecimal()).toDouble()
                            else -> 0.0
                        },
                        if (it.orderType == 30) it.baseOrderMoney else it.orderMoney,
                        !(it.orderType == 30 || it.orderType == 10),
                        when (it.orderType) {
                            10 -> it.baseOrderMoney.toBigDecimal().minus(it.supplementMoney.toBigDecimal()).toDouble()
                            30 -> it.baseReserveMoney
                            else -> null
                        }
                    )
                ).navigation(activity, LoginNavigationCallbackImpl())
        }
    }

    /**
     * Replaces the tracked id and refetches at once, so the screen switches to the new order
     * without waiting for a resume.
     */
    @Subscriber(tag = "TAG_Order_ID_Changed")
    fun changeIdEvent(newId: String) {
        orderId = newId
        mPresenter?.getOrderDetail(newId)
    }
}
