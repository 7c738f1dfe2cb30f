/*
 * Shows a confirmation page for delivering the cards in the injected list, then submits them as
 * one delivery order. On start, initData fetches the user's addresses and picks one to show. The
 * user can change the address, the shipping payment and a remark; each change is stored in
 * mAddress, expressType or remark. onClick sends those three values with the card list and opens
 * the order detail page. Results from the picker and edit pages come back through
 * onActivityResult. Every address change goes through updateAddress.
 */
package com.dralania.mokeng.module.blindbox.card

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.adapter.CardDeliverAdapter
import com.zbc.mwkdialog.MenuDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.blindbox_moli_deliver_activity.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus

@Route(path = "/PAGE/blindBox/card/deliver")
class CardDeliverActivity : MySupportActivity<IPresenter>() {
    /**
     * When true, shipping starts on the energy option and the menu accepts it. When false,
     * choosing menu position 1 only shows a toast.
     */
    @JvmField
    @Autowired(name = "KEY_BOOLEAN")
    var full = false
    /**
     * Required input. initData closes the page if it was not injected or is empty, because the
     * adapter and the submit payload are both built from it.
     */
    @Autowired(name = "KEY_LIST")
    lateinit var mList: MutableList<LuckType>

    /**
     * Lazy so the adapter is built only after router injection has filled mList. Touching it
     * earlier would throw.
     */
    private val mAdapter by lazy {
        CardDeliverAdapter(mList)
    }

    /**
     * Null means no usable address, and submit then refuses with a toast. It is assigned only
     * inside updateAddress, so the field and the visible views stay in step.
     */
    private var mAddress: AddressInfo? = null
    private var expressType =0 //运费 0. 现金 1. 能量
    private var remark = "" //备注

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.common_window_background_color)
                .init()
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.blindbox_moli_deliver_activity

    override fun initData(savedInstanceState: Bundle?) {
        // Checking isInitialized avoids an UninitializedPropertyAccessException when the page
        // opens without a list.
        if (!::mList.isInitialized || mList.isEmpty()) {
            finish()
            return
        }
        header_title.text = getString(R.string.check_order)
        header_left.setOnClickListener { finish() }

        // The value matches the menu positions: 0 is cash, 1 is energy. For example, full = true
        // gives 1 and the energy label.
        expressType=if(full)1 else 0
        proto_order_express.text = if(expressType==1) "消耗100能量包邮" else getString(R.string.cash_on_delivery)
        proto_order_express.setOnClickListener {
            MenuDialog.Builder(activity)
                    .setList(ArrayList<String>().apply {
                        add(getString(R.string.cash_on_delivery))
                        add("消耗100能量包邮")
                    })
                    .setListener { dialog, position, any ->
                        if(!full&&position==1){
                            // Returning here leaves expressType and the label as they were.
                            showToast(this@CardDeliverActivity,"能量不足")
                            return@setListener
                        }
                        // The menu index can be stored directly because the list adds cash first
                        // and energy second.
                        expressType = position
                        proto_order_express.text = if(expressType==1) "消耗100能量包邮" else getString(R.string.cash_on_delivery)
                    }.show()
        }

        // Loads the address list once to choose what to display first. The subscription is bound
        // to the lifecycle, so a result arriving after the page is destroyed is dropped.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .addressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.result
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<List<AddressInfo>>(activity, errorHandler) {
                    override fun onNext(t: List<AddressInfo>) {
                        super.onNext(t)
                        var defaultAddress: AddressInfo? = null
                        if (t.isNotEmpty()) {
                            for (information in t) {
                                // The loop never breaks, so if several entries have isDefault ==
                                // 1, the last one wins.
                                if (information.isDefault == 1) {
                                    defaultAddress = information
                                }
                            }
                            // With no marked default, the first entry is used. For an empty list
                            // defaultAddress stays null, and the empty state is shown.
                            if (defaultAddress == null) {
                                defaultAddress = t[0]
                            }
                        }
                        updateAddress(defaultAddress)
                    }
                })
    }

    fun onClick(view: View) {
        when (view.id) {
            // Both the empty placeholder and the filled address block open the same picker.
            R.id.proto_order_address_empty,
            R.id.proto_order_address_layout -> {
                // RequestCode.Address_Choose must match the branch in onActivityResult that
                // reads the picked address.
                ARouter.getInstance().build("/PAGE/mine/address/pick").navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            }
            // The edit page's reply is handled under RequestCode.Edit in onActivityResult.
            R.id.proto_order_remark_tips -> {
                ARouter.getInstance()
                        .build("/PAGE/base/edit")
                        .withString("KEY_TYPE", "TYPE_MESSAGE")
                        .navigation(activity, Constants.RequestCode.Edit)
            }
            R.id.proto_order_submit -> {
                if (mAddress == null) {
                    showToast(this, R.string.shipping_address_not_been_added)
                } else {
                    // The first argument is a JSON array with one object per LuckType, built from
                    // id and selectedCount. For example, two cards give two skuId/num objects. It
                    // is sent with the chosen address id, the remark and expressType.
                    repositoryManager.obtainRetrofitService(OrderService::class.java)
                            .cardDeliver(Gson().toJson(mList.map {  CardDeliver(it.id,it.selectedCount)}), mAddress!!.id, remark,expressType)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map {
                                it.result
                            }
                            .subscribe(object : ErrorHandleSubscriber<OrderReturn>(errorHandler) {
                                override fun onNext(t: OrderReturn) {
                                    // Posts under the "TAG_BlindBox" tag so subscribers to that
                                    // tag hear about the new order before this page closes.
                                    EventBus.getDefault().post(BlindBoxEvent(), "TAG_BlindBox")

                                    ARouter.getInstance()
                                            .build("/PAGE/order/detail")
                                            .withString("KEY_ID", t.orderId)
                                            .navigation(activity,LoginNavigationCallbackImpl())
                                    // Finishing after navigation removes this page from the back
                                    // stack, so back from order detail does not return to the
                                    // submit form.
                                    finish()
                                }
                            })

                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The edit page returns the remark as a String under "KEY_OBJECT".
            Constants.RequestCode.Edit -> if (resultCode == Activity.RESULT_OK) {
                // A missing extra becomes an empty remark, and the label then falls back to its
                // placeholder text.
                remark = data?.getStringExtra("KEY_OBJECT") ?: ""
                proto_order_remark_tips.text = remark.ifEmpty { "备注说明" }
            }
            Constants.RequestCode.Address_Choose -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A null or absent extra leaves the current address unchanged.
                    val address = data?.getSerializableExtra("KEY_OBJECT") as AddressInfo?
                    if (address != null) updateAddress(address)
                } else {
                    // On a non-OK return, the list is fetched again only if an address was set. If
                    // that address's id no longer appears, it is cleared.
                    mAddress?.let {
                        repositoryManager.obtainRetrofitService(UserService::class.java)
                                .addressList()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { response -> response.result }
                                .compose(RxLifecycleUtils.bindToLifecycle(this))
                                .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(errorHandler) {
                                    // Overriding onError limits failures here to a stack trace,
                                    // and the current address stays shown.
                                    override fun onError(t: Throwable) {
                                        t.printStackTrace()
                                    }

                                    override fun onNext(t: List<AddressInfo>) {
                                        for (v in t) {
                                            if (v.id == it.id) {
                                                // This returns from onNext only, which keeps the
                                                // current address when its id is still in the list.
                                                return
                                            }
                                        }
                                        updateAddress(null)
                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * A null argument shows the empty placeholder and clears mAddress. A non-null one fills the
     * name, phone and address texts and stores it.
     */
    private fun updateAddress(addressInfo: AddressInfo?) {
        if (addressInfo == null) {
            proto_order_address_empty.visibility = View.VISIBLE
            proto_order_address_layout.visibility = View.GONE
            mAddress = null
        } else {
            mAddress = addressInfo
            proto_order_address_empty.visibility = View.GONE
            proto_order_address_layout.visibility = View.VISIBLE
            proto_order_address_name_phone.text =
                    "${addressInfo.reciver}  ${addressInfo.mobile}"
            proto_order_address_add.text =
                    addressInfo.fullAddress
        }
    }

    /**
     * Serialized by Gson in onClick, so the property names skuId and num become the JSON keys.
     * Renaming either one changes the request payload.
     */
    class CardDeliver(val skuId: String,
                       val num: Int)
}
