/*
 * Confirms a book-card order by showing the routed OrderDetail's name and cover with a fixed zero
 * price, choosing a shipping address and submitting the order. initData fetches the address list
 * and hands the chosen entry to updateAddress, which stores it in mAddress for the submit branch
 * of onClick. The address picker reports back through onActivityResult. A picked entry is applied
 * directly, and otherwise the page re-checks that the current entry still exists. A successful
 * order posts its id on EventBus and closes the page.
 */
package com.dralania.mokeng.module.newversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.simple.eventbus.EventBus

@Route(path = "/PAGE/product/book/card")
class OperateBookCardActivity : MySupportActivity<IPresenter>()
{
    /**
     * Injected from the "KEY_OBJECT" extra, and initData checks that it is set before any use.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var orderDetail: OrderDetail

    override fun initView(savedInstanceState: Bundle?) = R.layout.product_activity_book_card
    override fun initData(savedInstanceState: Bundle?)
    {
        // With no order passed, the page closes before touching any view or starting a request,
        // because every later step reads orderDetail.
        if (!this::orderDetail.isInitialized)
        {
            finish()
            return
        }
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.check_order)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.order_detail_product_name).text = orderDetail.pName
        findViewById<TextView>(R.id.order_detail_product_sku).text = getString(R.string.book_card)
        // The price is a fixed ¥0 and is not read from orderDetail.
        findViewById<TextView>(R.id.order_detail_product_price).text = "¥0"
        GlideArms.with(activity).load(orderDetail.coverPic).into(findViewById<ImageView>(R.id.order_detail_product_pic))
        // The request runs on the io scheduler and delivers on the main thread so views can be
        // updated. It unwraps result and is bound to this activity's lifecycle, so it stops when
        // the page goes away.
        repositoryManager.obtainRetrofitService(UserService::class.java)
            .addressList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle<List<AddressInfo>>(this))
        .subscribe(object : ProgressSubscriber<List<AddressInfo>>(activity, errorHandler)
        {
            public override fun onNext(t: List<AddressInfo>)
            {
                super.onNext(t)
                // The last entry with isDefault == 1 wins, because forEach keeps overwriting the
                // choice. With no default the first entry is used, and an empty list leaves null.
                // For example, ids 4 (0), 9 (1), 12 (1) pick 12, and ids 4 (0), 9 (0) pick 4.
                var addressInfo: AddressInfo? = null
                if (t.isNotEmpty())
                {
                    t.forEach {
                        if (it.isDefault == 1)
                            addressInfo = it
                    }
                    if (addressInfo == null)
                        addressInfo = t[0]
                }
                // A null choice shows the empty placeholder and clears mAddress.
                updateAddress(addressInfo)
            }
        })
    }
    override fun initImmersionBar()
    {
        // Sets dark status-bar text and a black navigation bar.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsLayoutOverlapEnable(true)
            .statusBarView(com.zalrevel.oqwj.R.id.view)
            .navigationBarColor(R.color.black)
            .init()
    }
    /**
     * Handles taps by view id for the two address areas, the tips icon and the submit button.
     */
    fun onClick(view: View)
    {
        when (view.id)
        {
            // RequestCode.Address_Choose must match the branch in onActivityResult that reads
            // the picked address.
            com.zalrevel.oqwj.R.id.proto_order_address_empty, com.zalrevel.oqwj.R.id.proto_order_address_layout ->
            {
                // RequestCode.Address_Choose: address picker request, handled in onActivityResult
                ARouter.getInstance()
                    .build("/PAGE/mine/address/pick")
                    .navigation(activity, Constants.RequestCode.Address_Choose, LoginNavigationCallbackImpl())
            }
            R.id.proto_order_card_question ->
            {
                // Shows the book-card tips in a popup anchored to the tapped icon, and a touch
                // outside the popup dismisses it.
                val contentView = ArmsUtils.inflate(activity, R.layout.widget_layout_popup_tips)
                contentView.findViewById<TextView>(R.id.tv_tag).text = getString(R.string.book_card_tips)
                val popup = SmartPopupWindow.Builder.build(activity, contentView).setOutsideTouchDismiss(true).createPopupWindow()
                popup.showAtAnchorView(view, 3, 2, dp2px(8), 0)
            }
            com.zalrevel.oqwj.R.id.proto_order_submit ->
            {
                // Submitting needs a stored address. Without one, a toast is shown and no request
                // is sent.
                if (mAddress == null)
                {
                    showToast(this, R.string.shipping_address_not_been_added)
                    return
                }
                // Places the order with the order's id and the stored address id, using the same
                // threading and lifecycle binding as the address fetch.
                repositoryManager.obtainRetrofitService(OrderService::class.java)
                    .orderBookCard(orderDetail.id, mAddress!!.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle<OrderReturn>(this))
                .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler)
                {
                    public override fun onNext(t: OrderReturn)
                    {
                        super.onNext(t)
                        // Posts the new order id under the tag "TAG_Order_ID_Changed" so
                        // subscribers to that tag are told before this page closes.
                        EventBus.getDefault().post(t.id, "TAG_Order_ID_Changed")
                        finish()
                    }
                })
            }
        }
    }

    /**
     * Holds the chosen address, or null when none is chosen. Only updateAddress writes it, and the
     * submit branch and the picker re-check read it.
     */
    private var mAddress: AddressInfo? = null
    /**
     * Switches between the empty placeholder and the filled address layout, keeping mAddress in
     * step with what is shown.
     */
    private fun updateAddress(address: AddressInfo?)
    {
        if (address == null)
        {
            findViewById<RelativeLayout>(R.id.proto_order_address_empty).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.proto_order_address_layout).visibility = View.GONE
            mAddress = null
            return
        }
        mAddress = address
        findViewById<RelativeLayout>(R.id.proto_order_address_empty).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.proto_order_address_layout).visibility = View.VISIBLE
        // Joins receiver and mobile with two spaces.
        findViewById<TextView>(R.id.proto_order_address_name_phone).text = "${address.reciver}  ${address.mobile}"
        findViewById<TextView>(R.id.proto_order_address_add).text = address.fullAddress
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode)
        {
            Constants.RequestCode.Address_Choose ->
            {
                // A picked address arrives as the "KEY_OBJECT" extra, and a missing extra leaves
                // the current address unchanged. On any other result, the list is re-fetched only
                // when an address is currently stored.
                if (resultCode == Activity.RESULT_OK)
                {
                    (data?.getSerializableExtra("KEY_OBJECT") as AddressInfo?)?.let { updateAddress(it) }
                } else
                {
                    // the picked address may have been deleted in the picker; clear it if it no longer exists
                    mAddress?.let { address ->
                        repositoryManager.obtainRetrofitService(UserService::class.java)
                            .addressList()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .compose(RxLifecycleUtils.bindToLifecycle<List<AddressInfo>>(this))
                        .subscribe(object : ProgressSubscriber<List<AddressInfo>>(activity, errorHandler)
                        {
                            public override fun onNext(t: List<AddressInfo>)
                            {
                                super.onNext(t)
                                // Any matching id returns from onNext and keeps the address. The
                                // selection is cleared only when nothing matches, for example a
                                // stored id 7 against ids 3 and 5.
                                for (it in t)
                                    if (it.id == address.id)
                                        return
                                updateAddress(null)
                            }
                        })
                    }
                }
            }
        }
    }
}
