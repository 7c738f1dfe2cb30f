/*
 * Shows a delivery order screen for a list of blind box cabinet items and submits it as one order.
 * initData checks mList, fills the item summary with up to three cover images, and loads the
 * address list to pick a starting address. updateAddress keeps mAddress and the address views in
 * step. onClick opens the address picker or submits the joined item ids with mAddress.
 * onActivityResult takes a picked address or, when the picker returns without one, drops mAddress
 * if it is no longer on the server list.
 */
package com.dralania.mokeng.module.blindbox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.blindbox_moli_deliver_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.BlindBox_MoLi_Deliver)
class MoLiDeliverActivity : MySupportActivity<IPresenter>() {
    /**
     * Assigned only from outside, by the injector that parses the KEY_LIST extra; it stays
     * uninitialized if that parse does not run or yields null, which initData checks before any
     * access.
     */
    lateinit var mList: List<BlindBoxCabinet>

    override fun initView(savedInstanceState: Bundle?) = R.layout.blindbox_moli_deliver_activity

    override fun initData(savedInstanceState: Bundle?) {
        // Closing here guards the mList[0] reads below, which would throw on an unset property or
        // an empty list.
        if (!this::mList.isInitialized || mList.isEmpty()) {
            finish()
            return
        }
        header_title.text = getString(R.string.order)
        header_left.setOnClickListener { finish() }
        proto_order_count.text = "共${mList.size}件"
        proto_order_text1.text = mList[0].skuProperties
        // The single-line property text shows only for one item; with two or more, the count and
        // images carry the summary.
        proto_order_text1.visibility = if (mList.size > 1) View.GONE else View.VISIBLE
        proto_order_layout.setOnClickListener {
            MoLiDeliverProductDialog.newInstance(mList).show(supportFragmentManager, MoLiDeliverProductDialog::class.simpleName)
        }
        GlideArms.with(activity).load(mList[0].coverPic).apply(RequestOptions().override(dp2px(64)).transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(proto_order_image1)
        // Images 2 and 3 load only when those items exist, so at most three covers show; with 2
        // items, image3 is left as the layout gives it.
        if (mList.size > 1) GlideArms.with(activity).load(mList[1].coverPic).apply(RequestOptions().override(dp2px(64)).transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(proto_order_image2)
        if (mList.size > 2) GlideArms.with(activity).load(mList[2].coverPic).apply(RequestOptions().override(dp2px(64)).transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(proto_order_image3)
        // Example: 5 or more items show the free_postage text, while 4 items show
        // cash_on_delivery.
        proto_order_express.text = getString(if (mList.size >= 5) R.string.free_postage else R.string.cash_on_delivery)
        // Bound to the lifecycle, so a result arriving after the screen is gone is not delivered
        // to onNext.
        repositoryManager.obtainRetrofitService(UserService::class.java).addressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle<List<AddressInfo>>(this as Lifecycleable))
                .subscribe(object : ProgressSubscriber<List<AddressInfo>>(activity, errorHandler) {
                    override fun onNext(t: List<AddressInfo>) {
                        super.onNext(t)
                        // The last entry with isDefault == 1 wins, since forEach keeps
                        // overwriting. With none, the first entry is used, and an empty list
                        // leaves address null so the empty-address view shows.
                        var address: AddressInfo? = null
                        if (t.isNotEmpty()) {
                            t.forEach {
                                if (it.isDefault == 1) address = it
                            }
                            if (address == null) address = t[0]
                        }
                        updateAddress(address)
                    }
                })
    }

    fun onClick(view: View) {
        when (view.id) {
            com.zalrevel.oqwj.R.id.proto_order_address_layout -> {
                // RequestCode.Address_Choose: request code for picking an address, handled in
                // onActivityResult
                ARouter.getInstance().build("/PAGE/mine/address").withBoolean("KEY_BOOLEAN", true).navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            }
            com.zalrevel.oqwj.R.id.proto_order_submit -> {
                // Submitting needs an address, and mAddress is only set through updateAddress.
                if (mAddress == null) {
                    showToast(this, R.string.shipping_address_not_been_added)
                    return
                }
                // Builds a comma list of ids: ids 7 and 9 give "7,9," and the substring below
                // drops the last comma to send "7,9".
                val sb = StringBuilder()
                mList.forEach {
                    sb.append(it.id)
                    sb.append(",")
                }
                // initData already closed the screen on an empty list, so sb holds at least one id
                // and a comma here and the length check passes.
                if (sb.length > 1) repositoryManager.obtainRetrofitService(OrderService::class.java).orderBoxDeliver(sb.substring(0, sb.length - 1), mAddress!!.id, "", 4, 0.0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .subscribe(object : ErrorHandleSubscriber<OrderReturn>(errorHandler) {
                            override fun onNext(t: OrderReturn) {
                                // On success, the event is posted under the TAG_BlindBox tag, the
                                // order detail page opens with the returned orderId, and this
                                // screen closes.
                                EventBus.getDefault().post(BlindBoxEvent(), "TAG_BlindBox")
                                ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID", t.orderId).navigation(activity, LoginNavigationCallbackImpl())
                                finish()
                            }
                        })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the address picker's result is handled. RESULT_OK with a KEY_OBJECT replaces the
        // address, while RESULT_OK without one changes nothing.
        if (requestCode == Constants.RequestCode.Address_Choose) when {
            resultCode == Activity.RESULT_OK -> {
                val info = data?.getSerializableExtra("KEY_OBJECT")
                if (info != null) updateAddress(info as AddressInfo)
            }
            else -> mAddress?.let { address ->
                repositoryManager.obtainRetrofitService(UserService::class.java).addressList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle<List<AddressInfo>>(this as Lifecycleable))
                        .subscribe(object : ErrorHandleSubscriber<List<AddressInfo>>(errorHandler) {
                            // If the current address id is still in the fresh list, the non-local
                            // return leaves onNext early and keeps it; otherwise the address is
                            // gone and the selection is cleared.
                            override fun onNext(t: List<AddressInfo>) {
                                t.forEach {
                                    if (it.id == address.id) return
                                }
                                updateAddress(null)
                            }

                            // Does not call super; a failed reload is only printed and the current
                            // address is kept.
                            override fun onError(t: Throwable) {
                                t.printStackTrace()
                            }
                        })
            }
        }
    }

    /**
     * Null means no address is chosen, which blocks submit; only updateAddress changes it.
     */
    private var mAddress: AddressInfo? = null
    /**
     * Switches between the empty placeholder and the name, phone and full address views, so the
     * views always match mAddress.
     */
    private fun updateAddress(address: AddressInfo?) {
        if (address == null) {
            proto_order_address_empty.visibility = View.VISIBLE
            proto_order_address_add.visibility = View.GONE
            proto_order_address_name_phone.visibility = View.GONE
            mAddress = null
        } else {
            mAddress = address
            proto_order_address_empty.visibility = View.GONE
            proto_order_address_add.visibility = View.VISIBLE
            proto_order_address_name_phone.visibility = View.VISIBLE
            proto_order_address_name_phone.text = "${address.reciver}  ${address.mobile}"
            proto_order_address_add.text = address.fullAddress
        }
    }
}
