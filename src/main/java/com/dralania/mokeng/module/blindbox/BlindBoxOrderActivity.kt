/*
 * Confirms shipment of a set of blind-box items: it shows up to three item covers, picks a
 * shipping address, asks the server for postage and lets the user cover that postage with account
 * balance before paying by WeChat or Alipay. The address list and balance load in initData. Every
 * address change goes through updateAddress, which reruns getPostage. getPostage sets maxMoney and
 * flips the balance switch, and toggleToOn then caps intPutUseMoney at that maximum. Submitting
 * sends the item ids, address id, productType and balance amount; dealResult then either closes
 * out a finished order or fetches a payment signature, and the pay wrappers report back through
 * onPayResult.
 */
package com.dralania.mokeng.module.blindbox

import android.content.Intent
import android.os.Bundle
import android.view.View

import butterknife.OnClick

import ch.ielse.view.SwitchView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.PostBean
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.pay.AliPayEntry
import com.dralania.mokeng.app.pay.OnPayListener
import com.dralania.mokeng.app.pay.WeChatPayEntry
import com.dralania.mokeng.app.pay.WeChatPayModel
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.main.PayChooseDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.blindbox_order_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Opened by ARouter path; the activity is its own listener for the balance switch and for both pay
 * wrappers.
 */
@Route(path = "/PAGE/blindBox/order")
class BlindBoxOrderActivity : MySupportActivity<IPresenter>(), OnPayListener, SwitchView.OnStateChangedListener {

    /**
     * Items to ship, assigned from the intent by the autowired injector; initData, the submit
     * handler and getPostage all join their ids.
     */
    lateinit var mList: MutableList<BlindBoxCabinet>
    private var mAddress: AddressInfo? = null
    /**
     * Postage amount the balance may cover. It stays 0.0 until getPostage sees expressType 2 and
     * is reset to 0.0 for any other type.
     */
    private var maxMoney = 0.0
    /**
     * Balance amount sent with the order, but only while the switch is open; set by toggleToOn,
     * toggleToOff and the "edit_result" event.
     */
    private var intPutUseMoney = 0.0
    /**
     * Set by the getMoney call; while it is null, toggleToOn opens the switch without computing an
     * amount.
     */
    private var userInfo: UserInfo? = null
    private var orderDetail: OrderReturn? = null
    /**
     * False means dealResult requests an Alipay signature; only the "payType" event changes it.
     */
    private var weChatPayType = false
    /**
     * Passed unchanged to both orderBoxDeliver and orderBoxPostage.
     */
    var productType = 4

    /**
     * Both pay wrappers are created on first access.
     */
    private val mAliPayEntry: AliPayEntry by lazy { AliPayEntry() }
    private val mWeChatPayEntry: WeChatPayEntry by lazy { WeChatPayEntry() }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.blindbox_order_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The lateinit check is needed because the injector assigns mList only when parsing yields
        // a list; with nothing to ship the page closes before touching any view or request.
        if (!::mList.isInitialized || mList.isEmpty()) {
            finish()
            return
        }
        header_title.text = getString(R.string.order)
        proto_order_count.text = "共${mList.size}件"
        proto_order_text1.text = mList[0].skuProperties
        // The single-item property text is shown only when exactly one item is listed; with more,
        // the count and covers summarise the order.
        proto_order_text1.visibility = if (mList.size > 1) View.GONE else View.VISIBLE
        // Tapping the summary opens a dialog with the whole mList.
        proto_order_layout.setOnClickListener {
            MoLiDeliverProductDialog.newInstance(mList)
                    .show(supportFragmentManager, MoLiDeliverProductDialog::class.simpleName)
        }
        // Up to three covers are loaded at 64dp with 8dp rounded corners; items past the third
        // appear only in the dialog.
        GlideArms.with(activity).load(mList[0].coverPic).apply(RequestOptions().override(dp2px(64)).transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(proto_order_image1)
        if (mList.size > 1) GlideArms.with(activity).load(mList[1].coverPic).apply(RequestOptions().override(dp2px(64)).transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(proto_order_image2)
        if (mList.size > 2) GlideArms.with(activity).load(mList[2].coverPic).apply(RequestOptions().override(dp2px(64)).transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(proto_order_image3)
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .addressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<List<AddressInfo>>(activity, errorHandler) {
                    override fun onNext(data: List<AddressInfo>) {
                        super.onNext(data)
                        // The last entry with isDefault == 1 wins because the loop never stops
                        // early; with none, the first entry is used. For example, [A(0), B(1),
                        // C(0)] picks B. An empty list passes null, so the empty-address state
                        // shows.
                        var defaultAddress: AddressInfo? = null
                        if (data.isNotEmpty()) {
                            for (item in data) {
                                if (item.isDefault == 1) defaultAddress = item
                            }
                            if (defaultAddress == null) defaultAddress = data[0]
                        }
                        // updateAddress also reloads postage for the chosen address.
                        updateAddress(defaultAddress)
                    }
                })
        user_money_checkbox.setOnStateChangedListener(this)
        // This request is not bound to the lifecycle, so the callback checks that the view still
        // exists.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .getMoney()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ProgressSubscriber<UserInfo>(activity, errorHandler) {
                    override fun onNext(data: UserInfo) {
                        super.onNext(data)
                        // Stops when the synthetic view lookup yields null, so the callback
                        // touches no views once the layout is gone.
                        user_money ?: return
                        userInfo = data
                        user_money.text = getString(R.string.left_money, data.money.toDouble().toString())
                        // Recomputes the deduction now that the balance is known. If postage has
                        // not arrived yet, maxMoney is still 0.0, so the amount stays 0.0 until
                        // getPostage calls toggleToOn again.
                        toggleToOn(user_money_checkbox)
                    }
                })
    }

    @OnClick(R.id.header_left, R.id.proto_order_address_layout, R.id.proto_order_submit, R.id.proto_order_pay_select_layout)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            // RequestCode.Address_Choose is matched in onActivityResult to receive the chosen
            // address.
            R.id.proto_order_address_layout -> ARouter.getInstance().build("/PAGE/mine/address")
                    .withBoolean("KEY_BOOLEAN", true)
                    .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            R.id.proto_order_pay_select_layout -> PayChooseDialog.newInstance().show(supportFragmentManager, "PayChooseDialog")
            R.id.proto_order_submit -> {
                // Submitting needs a selected address, because its id is sent with the order.
                if (mAddress == null) {
                    showToast(this, R.string.shipping_address_not_been_added)
                    return
                }
                val sb = StringBuilder()
                // Builds "id1,id2," and later strips the trailing comma, so ids 7 and 9 are sent
                // as "7,9". The guard returns when the joined text is at most a lone comma.
                for (item in mList) sb.append(item.id).append(",")
                if (sb.length <= 1) return
                // BigDecimals built from the decimal strings compare the exact amounts rather than
                // doubles. For example, maxMoney 12.5 minus intPutUseMoney 12.5 gives 0, so the
                // balance covers all postage and a confirmation dialog appears instead of sending
                // at once.
                if (BigDecimal(maxMoney.toString()).subtract(BigDecimal(intPutUseMoney.toString())).compareTo(BigDecimal.ZERO) == 0) {//只用余额付款
                    MessageDialog.Builder(activity)
                            .setMessage(R.string.full_balance_pay_confirm)
                            .setConfirm(R.string.confirm_and_pay)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    // Same request as the direct path below, sent only after the
                                    // user confirms.
                                    repositoryManager.obtainRetrofitService(OrderService::class.java)
                                            .orderBoxDeliver(sb.substring(0, sb.length - 1), mAddress!!.id, "", productType, if (user_money_checkbox.isOpened) intPutUseMoney else 0.0)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map { it.result }
                                            .subscribe(object : ErrorHandleSubscriber<OrderReturn>(errorHandler) {
                                                override fun onNext(data: OrderReturn) {
                                                    dealResult(data)
                                                }
                                            })
                                }
                            })
                            .show()
                    // Keeps the direct request below from also firing.
                    return
                }
                // Here part of the postage is left for third-party payment, so the order is
                // created immediately and dealResult asks for a signature.
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                        .orderBoxDeliver(sb.substring(0, sb.length - 1), mAddress!!.id, "", productType, if (user_money_checkbox.isOpened) intPutUseMoney else 0.0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe(object : ErrorHandleSubscriber<OrderReturn>(errorHandler) {
                            override fun onNext(data: OrderReturn) {
                                dealResult(data)
                            }
                        })
            }
        }
    }

    internal fun dealResult(data: OrderReturn) {
        // Kept as the latest order response.
        orderDetail = data
        // goPay 0 needs no external payment. Listeners tagged "TAG_BlindBox" are notified, the
        // order detail page opens for orderId, and this page closes.
        if (data.goPay == 0) {//已支付完成
            EventBus.getDefault().post(BlindBoxEvent(), "TAG_BlindBox")
            ARouter.getInstance().build("/PAGE/order/detail")
                    .withString("KEY_ID", data.orderId)
                    .navigation(activity, LoginNavigationCallbackImpl())
            showToast(this, R.string.pay_success)
            finish()
            return
        }
        // Otherwise a signed payload for orderId is requested from the selected provider and
        // handed straight to wxPay or aliPay.
        if (weChatPayType)
            repositoryManager.obtainRetrofitService(UserService::class.java)
                    .weSign(data.orderId, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .subscribe(object : ErrorHandleSubscriber<WeChatPayModel>(errorHandler) {
                        override fun onNext(data: WeChatPayModel) {
                            wxPay(data)
                        }
                    })
        else
            repositoryManager.obtainRetrofitService(UserService::class.java)
                    .aLiSign(data.orderId, 2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                        override fun onNext(data: String) {
                            aliPay(data)
                        }
                    })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 地址页面回调
        if (requestCode == Constants.RequestCode.Address_Choose) {
            // A successful pick replaces the address and so reloads postage; a missing extra
            // leaves it unchanged.
            if (resultCode == RESULT_OK) (data?.getSerializableExtra("KEY_OBJECT") as AddressInfo?)?.let { updateAddress(it) }
            // 每次从地址管理界面进入订单详情，有可能用户把地址改了，也有可能用户把当前默认地址删除，这时就需要重新请求地址列表判断默认地址是否正确
            else mAddress?.let {
                // Runs only when an address was already selected, to check that it still exists on
                // the server.
                repositoryManager.obtainRetrofitService(UserService::class.java).addressList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { response -> response.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(errorHandler) {
                            override fun onNext(data: List<AddressInfo>) {
                                // 循环全部收货地址，如果存在当前选中的地址ID，结束循环
                                for (item in data) if (item.id == it.id) return

                                updateAddress(null) // 选中的地址为空
                            }

                            // Errors are only printed, so a failed recheck keeps the current
                            // address.
                            override fun onError(t: Throwable) {
                                t.printStackTrace()
                            }
                        })
            }
        }
    }

    internal fun updateAddress(address: AddressInfo?) {
        if (address == null) {// 没有收货地址
            proto_order_address_empty.visibility = View.VISIBLE
            proto_order_address_add.visibility = View.GONE
            proto_order_address_name_phone.visibility = View.GONE
            mAddress = null
        } else {// 有收货地址信息，直接填充
            mAddress = address
            proto_order_address_empty.visibility = View.GONE
            proto_order_address_add.visibility = View.VISIBLE
            proto_order_address_name_phone.visibility = View.VISIBLE
            proto_order_address_name_phone.text = address.reciver + "  " + address.mobile
            proto_order_address_add.text = address.getFullAddress()
        }
        // Postage depends on the address, so every change refreshes it, including clearing it;
        // with no address, an empty id is sent.
        getPostage()
    }

    /**
     * Sends the same comma-joined ids as submit, along with productType and the address id or an
     * empty string.
     */
    private fun getPostage() {
        val sb = StringBuilder()
        for (item in mList) sb.append(item.id).append(",")
        if (sb.length <= 1) return
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderBoxPostage(sb.substring(0, sb.length - 1), productType, mAddress?.id ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<PostBean>(errorHandler) {
                    override fun onNext(data: PostBean) {
                        // expressType 2 is the only case with payable postage. The balance and
                        // pay-type rows appear, and maxMoney takes the postage so toggleToOn can
                        // cap the deduction; postage 8 with balance 20 deducts 8.
                        if (data.expressType == 2) {
                            money_layout.visibility = View.VISIBLE
                            pay_type_layout.visibility = View.VISIBLE
                            maxMoney = data.postageMoney.toDouble()
                            blindbox_order_postage.text = removeZero("¥${data.postageMoney}")
                            toggleToOn(user_money_checkbox)
                        } else {
                            money_layout.visibility = View.GONE
                            pay_type_layout.visibility = View.GONE
                            // Type 0 shows free postage and any other type shows cash on delivery;
                            // the switch is forced off so no balance is sent.
                            blindbox_order_postage.text = getString(if (data.expressType == 0) R.string.free_postage else R.string.cash_on_delivery)
                            maxMoney = 0.0
                            toggleToOff(user_money_checkbox)
                        }
                    }
                })
    }

    /**
     * Each pay call registers this activity as listener before paying, so onPayResult receives the
     * outcome.
     */
    private fun wxPay(model: WeChatPayModel) {
        mWeChatPayEntry.setModel(model)
        mWeChatPayEntry.registerListener(this)
        mWeChatPayEntry.setActivity(activity)
        mWeChatPayEntry.pay()
    }

    private fun aliPay(data: String) {
        mAliPayEntry.setModel(data)
        mAliPayEntry.registerListener(this)
        mAliPayEntry.setActivity(activity)
        mAliPayEntry.pay()
    }

    /**
     * Both listeners are dropped on any result, and the next payment registers again.
     */
    override fun onPayResult(type: Int, errCode: Int, result: String) {
        mAliPayEntry?.unregisterListener(this)
        mWeChatPayEntry?.unregisterListener(this)
        // Type 1 uses the WeChat messages: 0 success, -1 failure, -2 cancel, and any other code
        // shows nothing. Type 0 uses the Alipay messages, where only 9000 counts as success.
        if (type == 1) {
            when (errCode) {
                0 -> {
                    // On success, listeners are notified and the buy home page opens with KEY_TYPE
                    // -1 before this page closes.
                    EventBus.getDefault().post(BlindBoxEvent(), "TAG_BlindBox")
                    ARouter.getInstance().build("/PAGE/buy/home")
                            .withInt("KEY_TYPE", -1)
                            .navigation(activity, LoginNavigationCallbackImpl())
                    finish()
                    showToast(this, R.string.wechat_pay_success)
                }
                -1 -> showToast(this, R.string.wechat_pay_failed)
                -2 -> showToast(this, R.string.wechat_pay_cancel)
            }
        } else if (type == 0) {
            if (errCode == 9000) {
                EventBus.getDefault().post(BlindBoxEvent(), "TAG_BlindBox")
                ARouter.getInstance().build("/PAGE/buy/home")
                        .withInt("KEY_TYPE", -1)
                        .navigation(activity, LoginNavigationCallbackImpl())
                finish()
                showToast(this, R.string.ali_pay_success)
            } else {
                showToast(this, R.string.ali_pay_failed)
            }
        }
    }

    @Subscriber(tag = "edit_result")
    fun onEvent(data: String) {
        intPutUseMoney = data.toDouble()
        user_money_use_layout.visibility = View.VISIBLE
        user_money_use.text = data
    }

    @Subscriber(tag = "payType")
    fun onEvent(payType: Int) {
        // Any value other than 1 selects Alipay.
        weChatPayType = payType == 1
        proto_order_pay_select_name.text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        proto_order_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    override fun toggleToOn(view: SwitchView) {
        view.isOpened = true
        // Example: a balance of 30 with maxMoney 12.5 deducts 12.5, and a balance of 5 deducts 5.
        // Without balance info, the amount is left unchanged.
        userInfo?.let {
            intPutUseMoney = it.money.toDouble().coerceAtMost(maxMoney)// 余额抵用金额为（（用户余额 > 最大可抵用余额） ? 最大可抵用余额 : 用户余额）
            onEvent(intPutUseMoney.toString())
        }
    }

    override fun toggleToOff(view: SwitchView) {
        view.isOpened = false
        // Zeroing the amount matches what submit sends, since it sends 0.0 whenever the switch is
        // closed.
        intPutUseMoney = 0.0
        user_money_use_layout.visibility = View.GONE
    }
}
