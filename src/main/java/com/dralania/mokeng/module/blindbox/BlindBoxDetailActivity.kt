/*
 * Shows a blind box product. initData checks the routed id, wires the back and buy buttons, and
 * loads the ProductDetail, which fills the title and the two part fragments placed in the layout.
 * The buy buttons open the reservation dialog for one or five boxes from that loaded detail. A
 * paid BlindBoxEvent on the "TAG_BlindBox" tag reloads the detail and fetches the newly drawn
 * boxes, which are shown in a routed dialog when there are any.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.event.BlindBoxEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.part.BDPartDetailFragment
import com.dralania.mokeng.module.blindbox.part.BDPartHeaderFragment1
import com.dralania.mokeng.widget.FontTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * 盲盒详情：头部与商品描述两部分；买一个或五个打开抽赏预约，支付完成后播放开盒动画并展示抽中的盲盒
 */
@Route(path = "/PAGE/blindBox/detail")
class BlindBoxDetailActivity : MySupportActivity<IPresenter>() {

    @JvmField
    @Autowired(name = "KEY_ID")
    var pId: String? = null

    /**
     * Null until the first productDetail response arrives. reserve reads it, so buy taps before
     * then do nothing.
     */
    private var mProductDetail: ProductDetail? = null
    /**
     * Both fragments are looked up by id in the activity's layout and may be null, so every call
     * on them goes through ?.
     */
    private var partHeaderFragment: BDPartHeaderFragment1? = null
    private var partDetailFragment: BDPartDetailFragment? = null

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.blindbox_detail_activity

    override fun initData(savedInstanceState: Bundle?) {
        // An empty or null id closes the page at once, so the pId!! in getProductDetail is only
        // reached after this check has passed.
        if (TextUtils.isEmpty(pId)) {
            showToast(R.string.no_product_id)
            finish()
            return
        }
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        partHeaderFragment = supportFragmentManager.findFragmentById(R.id.blindbox_detail_part_header) as BDPartHeaderFragment1?
        partDetailFragment = supportFragmentManager.findFragmentById(R.id.blindbox_detail_part_detail) as BDPartDetailFragment?
        findViewById<TextView>(R.id.blindbox_detail_buy_one).setOnClickListener { reserve(1) }
        findViewById<TextView>(R.id.blindbox_detail_buy_five).setOnClickListener { reserve(5) }
        getProductDetail()
    }

    // Opens the reservation for count boxes once the detail has loaded
    private fun reserve(count: Int) {
        mProductDetail?.let {
            BlindBoxReserveDialog.newInstance(it, count).show(supportFragmentManager, "Dialog_BlindBox_Reserve")
        }
    }

    private fun getProductDetail() {
        // Runs the request on the io scheduler, delivers on the main thread, unwraps the
        // response's result and is disposed with the activity's lifecycle. It is called from
        // initData and again from onPaid.
        repositoryManager.obtainRetrofitService(ProductService::class.java).productDetail(pId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<ProductDetail>(activity, errorHandler) {
                    override fun onNext(productDetail: ProductDetail) {
                        super.onNext(productDetail)
                        mProductDetail = productDetail
                        findViewById<FontTextView>(R.id.header_title).text = productDetail.product.name
                        partHeaderFragment?.setData(productDetail)
                        partDetailFragment?.setData(productDetail)
                    }

                    override fun onError(e: Throwable) {
                        // A 401 shows the server message and closes the page.
                        if (e is ServiceException && e.code == "401") {
                            showToast(e.msg)
                            // Ends the base subscriber through onComplete instead of onError, so
                            // the base error handling does not also run for this case.
                            super.onComplete()
                            finish()
                            return
                        }
                        super.onError(e)
                    }
                })
    }

    /**
     * A paid purchase (payComplete 1) plays the opening animation, reloads the collected count and
     * shows the boxes drawn.
     */
    @Subscriber(tag = "TAG_BlindBox")
    fun onPaid(event: BlindBoxEvent) {
        if (event.payComplete != 1) return
        partHeaderFragment?.setData(1)
        getProductDetail()
        // The type comes from the detail held when the event arrives, because the reload started
        // just above is asynchronous and may not have returned yet. With no detail loaded it falls
        // back to 0.
        repositoryManager.obtainRetrofitService(OrderService::class.java)
                .orderBoxNewGet(mProductDetail?.product?.type ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<MutableList<BlindBoxCongratulation>>(errorHandler) {
                    override fun onNext(list: MutableList<BlindBoxCongratulation>) {
                        // An empty draw shows nothing. Otherwise the whole list goes under
                        // "KEY_LIST" to the routed dialog, with LoginNavigationCallbackImpl as the
                        // navigation callback.
                        if (list.isEmpty()) return
                        ARouter.getInstance().build("/PAGE/blindBox/dialog").withObject("KEY_LIST", list)
                                .navigation(activity, LoginNavigationCallbackImpl())
                    }
                })
    }
}
