/*
 * Shows an order confirmation screen for one museum product, lets the user choose a quantity, and
 * buys it with diamonds. initData fills the views from product, then calls updatePrice. The
 * quantity can change in two ways: the plus and minus buttons, or a dialog whose entered value
 * reaches onCountEvent through the event bus. Both paths end in updatePrice. The count TextView is
 * the shared state: it feeds the displayed total and the quantity sent with the purchase request.
 * On success the screen posts two events and closes; on error code "407" it offers the recharge
 * page.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.BackpackEvent
import com.dralania.mokeng.app.data.entity.newversion.MuseumProduct
import com.dralania.mokeng.app.event.newversion.MuseumBuySuccess
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.CommonAlertDialog
import com.dralania.mokeng.widget.FontTextView
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min

@Route(path = "/PAGE/museum/store/buy")
class MuseumStoreBuyActivity : MySupportActivity<IPresenter>() {
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.museum_store_buy_activity
    }

    /**
     * Fixed stock cap of 9999. It is used in the dialog title, as the dialog maximum, and as the
     * ceiling for the add button.
     */
    private val availableStock = 9999
    /**
     * Filled by router injection under the key "KEY_OBJECT". Because it is lateinit, initData must
     * check it before any view reads it.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var product: MuseumProduct


    override fun initData(savedInstanceState: Bundle?) {
        // Without a product, every later read of product would throw, so the screen closes before
        // touching any views.
        if (!::product.isInitialized) {
            finish()
            return
        }
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.check_order)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.bounty_order_name).text = product.name
        findViewById<FontTextView>(R.id.bounty_order_price).text =
                removeZero(product.price.toString())
        // A limitBuy of 0 is treated as no cap. The limit label is hidden, and the count dialog
        // falls back to availableStock as its maximum.
        findViewById<TextView>(R.id.proto_order_buy_limit).visibility =
                if (product.limitBuy == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.proto_order_buy_limit).text =
                getString(R.string.limit_buy_count, product.limitBuy)
        findViewById<TextView>(R.id.bounty_order_type).text = product.skuProperties
        GlideArms.with(activity).load(product.coverPic)
                .into(findViewById<ImageView>(R.id.bounty_order_pic))
        // Computes the initial total from whatever count text the layout starts with.
        updatePrice()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.proto_order_count -> {
                // Dialog maximum: availableStock when limitBuy is 0, otherwise the smaller of the
                // two. For example, limitBuy 5 gives 5. The entered value is delivered under the
                // event tag "count_result" to onCountEvent.
                CommonAlertDialog.builder(activity)
                        .setTitle(getString(R.string.inventory) + "（$availableStock）")
                        .setMsg(getString(R.string.input_buy_count))
                        .setTitleType(1)
                        .setEditModel(true)
                        .setEditContent(findViewById<TextView>(R.id.proto_order_count).text.toString())
                        .setEditMax(if (product.limitBuy == 0) availableStock.toDouble() else min(
                                availableStock.toDouble(), product.limitBuy.toDouble()))
                        .setEditEventTag("count_result")
                        .setPositiveButton(null)
                        .build().show()
            }
            R.id.proto_order_count_add -> {
                // Assumes the count text is a plain integer, which holds for the values this class
                // writes.
                val count = findViewById<TextView>(R.id.proto_order_count).text.toString().toInt()
                // At or above the cap, a toast is shown and the count is left unchanged. The min
                // on the next line keeps the value at no more than 9999 in any case.
                if (count >= availableStock) {
                    return showToast(this, getString(R.string.quantity_exceeds_limit))
                }
                findViewById<TextView>(R.id.proto_order_count).text =
                        (min(count + 1, availableStock)).toString()
                updatePrice()
            }
            R.id.proto_order_count_subtract -> {
                val count = findViewById<TextView>(R.id.proto_order_count).text.toString().toInt()
                // The lower bound is 1. A count of 1 only shows a toast, while a count of 3
                // becomes 2.
                if (count <= 1) {
                    return showToast(this, getString(R.string.could_not_be_less))
                }
                findViewById<TextView>(R.id.proto_order_count).text =
                        (max(count - 1, 1)).toString()
                updatePrice()
            }
            R.id.bounty_order_submit -> {
                // The message quotes the total text from bounty_order_price2, which updatePrice
                // keeps in step with the count.
                MessageDialog.Builder(activity)
                        .setTitle("确认支付")
                        .setMessage(
                                "花费" + findViewById<FontTextView>(R.id.bounty_order_price2).text +
                                        "钻石购买模坑纪念卡\n购买后不可退换，是否确认？"
                        )
                        .setConfirm("确认购买")
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // The quantity is read again from the count text at confirm time,
                                // so the request uses the same count as the total shown in the
                                // dialog.
                                repositoryManager.obtainRetrofitService(CommonService::class.java)
                                        .diamondProductBuy(product.id, findViewById<TextView>(R.id.proto_order_count).text.toString().toInt())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(RxLifecycleUtils.bindToLifecycle(this@MuseumStoreBuyActivity as Lifecycleable))
                                        .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {

                                            // After the base handling, this shows a toast and
                                            // posts MuseumBuySuccess and BackpackEvent for any
                                            // subscribers. It then closes the screen.
                                            override fun onNext(t: Any) {
                                                super.onNext(t)
                                                showToast(this@MuseumStoreBuyActivity, R.string.buy_success)
                                                EventBus.getDefault().post(MuseumBuySuccess())
                                                EventBus.getDefault().post(BackpackEvent())
                                                finish()
                                            }

                                            override fun onError(e: Throwable) {
                                                // Only a ServiceException with code "407" takes this
                                                // branch. It shows a prompt whose confirm button
                                                // routes to the recharge page with the login
                                                // navigation callback. It then calls
                                                // super.onComplete and returns, so super.onError and
                                                // its default error handling are skipped.
                                                if ((e is ServiceException) && e.code == "407") {
                                                    //余额不足的特殊处理
                                                    MessageDialog.Builder(this@MuseumStoreBuyActivity.activity)
                                                            .setMessage(R.string.insufficient_diamond)
                                                            .setListener(object : MessageDialog.OnListener {

                                                                override fun onConfirm(dialog: BaseDialog?) {
                                                                    ARouter.getInstance()
                                                                            .build("/PAGE/mine/diamond/recharge")
                                                                            .navigation(this@MuseumStoreBuyActivity.activity, LoginNavigationCallbackImpl())
                                                                }
                                                            })
                                                            .show()
                                                    super.onComplete()
                                                    return
                                                }
                                                super.onError(e)
                                            }
                                        })
                            }
                        })
                        .show()
            }
        }
    }

    /**
     * Receives the string posted under the tag "count_result" by the quantity dialog. The text is
     * stored as is, so updatePrice needs it to be numeric.
     */
    @Subscriber(tag = "count_result")
    fun onCountEvent(event: String) {
        findViewById<TextView>(R.id.proto_order_count).text = event
        updatePrice()
    }

    /**
     * Multiplies price by the count as BigDecimal values, then passes the result through
     * removeZero. For example, a price of 12.5 and a count of 3 give 37.5. Using BigDecimal avoids
     * binary floating-point error in the product.
     */
    fun updatePrice() {
        findViewById<FontTextView>(R.id.bounty_order_price2).text = removeZero(product.price.toBigDecimal()
                .multiply(findViewById<TextView>(R.id.proto_order_count).text.toString().toBigDecimal())
                .toString())
    }
}
