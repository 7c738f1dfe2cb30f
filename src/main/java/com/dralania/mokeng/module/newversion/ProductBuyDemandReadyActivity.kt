/*
 * Lets the user create a new buy demand for one SKU, or edit an existing one, by entering a price
 * and a time limit, then submits it after checking the wallet balance against the required bond.
 * The page is driven by a BuyDemandPageInfo that getPageInfo fetches on every onResume and stores
 * in mPageInfo, which updateUI renders and which the submit button and the price watcher both
 * read. Until that info has arrived, both the submit button and the price watcher only trigger
 * another fetch. A successful submit either opens the saved demand or just closes, depending on
 * back2Last.
 */
package com.dralania.mokeng.module.newversion

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandPageInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.product_activity_buy_demand_ready.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.math.BigDecimal

/**
 * ARouter opens this activity by route, and its Autowired fields are filled from the launch extras
 * under the names given in each annotation.
 */
@Route(path = "/PAGE/prssoduct/buydemand/ready")
class ProductBuyDemandReadyActivity : MySupportActivity<IPresenter>() {
    /**
     * Required: initData finishes the activity at once when this was not injected or is empty, and
     * every page-info request and create request sends it.
     */
    @Autowired(name = "KEY_ID")
    lateinit var skuId: String

    /**
     * Non-null means an existing demand is being edited: it selects the edit request, is sent as
     * wantId when fetching page info, and enables the one-time prefill of the old price and day
     * limit.
     */
    @Autowired(name = "KEY_ATTACH")
    @JvmField
    var buyDemandId: String? = null

    /**
     * When true, a successful submit only finishes this page instead of first jumping to the saved
     * demand.
     */
    @Autowired
    @JvmField
    var back2Last = false

    /**
     * 0 selects the spot title, the spot SKU price as the reference and the postage layout; any
     * other value uses the transfer title and the reserve price.
     */
    @Autowired(name = "KEY_TYPE")
    @JvmField
    var type = 0

    /**
     * Set by the price watcher: false when the entered price is below the reference price, true
     * when it is equal or higher.
     */
    private var floatType = false

    /**
     * Days the demand stays open, sent as dayLimit; starts at 7 and is replaced by the menu choice
     * or by the old limit when editing.
     */
    var limitDay = 7
    var mPageInfo: BuyDemandPageInfo? = null
    /**
     * Makes the edit prefill in updateUI run only once, so later onResume refreshes do not
     * overwrite what the user has typed.
     */
    private var oldValuesFilled = false

    override fun initView(savedInstanceState: Bundle?) = R.layout.product_activity_buy_demand_ready

    override fun initData(savedInstanceState: Bundle?) {
        if (!this::skuId.isInitialized || skuId.isEmpty()) {
            finish()
            return
        }

        header_left.setOnClickListener { finish() }
        header_title.text = getString(
            if (type == 0) R.string.buy_demand_spot else R.string.buy_demand_transfer
        )

        buy_demand_ready_submit.setOnClickListener {
            if (mPageInfo == null) {
                getPageInfo()
                return@setOnClickListener
            }

            // An empty field would make the BigDecimal constructor below throw, so it is rejected
            // here with a toast.
            if(buy_demand_price_edit.text.toString().isEmpty()){
                showToast(R.string.buy_demand_price_not_been_added)
                return@setOnClickListener
            }

            val price = BigDecimal(buy_demand_price_edit.text.toString())
            // The bond is the price times the server's bondRate, e.g. 200 × 0.1 = 20.
            val bond = price.multiply(mPageInfo!!.bondRate)
            val money = mPageInfo!!.userMoney
            // Only the part of the bond not already held must be paid now: all of it for a new
            // demand, or the increase over oldBondPrice for an edit. With an old bond of 20, a new
            // bond of 30 needs 10, and a new bond of 15 needs 0.
            val transferMoney = if (buyDemandId == null) {
                bond
            } else {
                if (bond > mPageInfo!!.oldBondPrice) {
                    bond.subtract(mPageInfo!!.oldBondPrice)
                } else {
                    BigDecimal.ZERO
                }
            }

            // If the balance cannot cover the amount due, the user is offered the recharge page
            // and nothing is submitted.
            if (money < transferMoney) {
                MessageDialog.Builder(activity)
                    .setMessage(R.string.insufficient_balance_go_recharge)
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            ARouter.getInstance().build("/PAGE/base/recharge")
                                .navigation(activity, LoginNavigationCallbackImpl())
                        }
                    })
                    .show()

                return@setOnClickListener
            }

            // Submission takes two dialogs: this notice about the bond must be acknowledged before
            // the dialog with the amounts appears, and only its confirm sends the request.
            MessageDialog.Builder(activity)
                .setMessage("卖家同意求购价格后，逾期48小时未支付或不买将扣除保证金")
                .setConfirm(R.string.i_see)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        val productService = repositoryManager.obtainRetrofitService(ProductService::class.java)
                        if (buyDemandId == null) {
                            MessageDialog.Builder(activity)
                                .setMessage("确认发起求购，保证金为¥${price.multiply(mPageInfo!!.bondRate).toString().removeZero()}，当前定价为¥${price.toString().removeZero()}是否发布？")
                                .setListener(object : MessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                        // The create request carries the type, price, protoId,
                                        // skuId and day limit; the edit request further down sends
                                        // only the id, price and day limit.
                                        productService.buyDemandCreate(mutableMapOf<String, Any>().also {
                                            it["type"] = type
                                            it["price"] = price
                                            it["protoId"] = mPageInfo!!.protoId
                                            it["skuId"] = skuId
                                            it["dayLimit"] = limitDay
                                        }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map {
                                                // Only the result is passed on; for these requests
                                                // it is the saved demand's id, which onNext uses for
                                                // the jump.
                                                it.result
                                            }
                                            .compose(RxLifecycleUtils.bindToLifecycle(this@ProductBuyDemandReadyActivity as Lifecycleable))
                                            .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                                override fun onNext(savedDemandId: String) {
                                                    if (!back2Last) {
                                                        PageUtils.jumpBuyDemand(activity, savedDemandId)
                                                    }
                                                    finish()
                                                }
                                            })
                                    }
                                })
                                .show()

                        } else {
                            // 修改已有求购
                            val step = bond.compareTo(mPageInfo!!.oldBondPrice)
                            // BigDecimal.compareTo gives -1, 0 or 1, which picks the message: a
                            // lower bond names the refund (old minus new), an equal one names no
                            // difference, and a higher one names the top-up (new minus old).
                            val text = when (step) {
                                -1 -> "确认发起求购，保证金为¥${bond.toString().removeZero()}，将退还¥${mPageInfo!!.oldBondPrice.subtract(bond).toString().removeZero()}，当前定价为¥${price.toString().removeZero()}是否发布？"
                                0 -> "确认发起求购，保证金为¥${bond.toString().removeZero()}，当前定价为¥${price.toString().removeZero()}是否发布？"
                                else -> "确认发起求购，保证金为¥${bond.toString().removeZero()}，需补交¥${bond.subtract(mPageInfo!!.oldBondPrice).toString().removeZero()}，当前定价为¥${price.toString().removeZero()}是否发布？"
                            }
                            MessageDialog.Builder(activity)
                                .setMessage(text)
                                .setListener(object : MessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                        productService.buyDemandEdit(mutableMapOf<String, Any>().also {
                                            it["id"] = buyDemandId!!
                                            it["price"] = price
                                            it["dayLimit"] = limitDay
                                        }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map {
                                                it.result
                                            }
                                            .compose(RxLifecycleUtils.bindToLifecycle(this@ProductBuyDemandReadyActivity as Lifecycleable))
                                            .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                                override fun onNext(savedDemandId: String) {
                                                    if (!back2Last) {
                                                        PageUtils.jumpBuyDemand(activity, savedDemandId)
                                                    }
                                                    finish()
                                                }
                                            })
                                    }
                                })
                                .show()
                        }
                    }
                })
                .show()

        }

        buy_demand_ready_recharge.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
        }

        // Swaps the input font for a bundled asset, and the next statement sets the hint at 16dp
        // through an AbsoluteSizeSpan so it keeps that size whatever the entered text size is.
        buy_demand_price_edit.typeface = Typeface.createFromAsset(assets, "fonts/alibaba-puhuiti-heavy.ttf")
        buy_demand_price_edit.hint = SpannedString(SpannableString(getString(R.string.fill_in_buy_demand_price)).apply {
            setSpan(AbsoluteSizeSpan(16, true), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })

        buy_demand_price_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each correction calls setText, which fires this watcher again on the corrected text.
            override fun onTextChanged(txt: CharSequence?, start: Int, before: Int, count: Int) {
                // 监听输入框变化
                // 输入框小数点后位数不能超过两位，输入小数点第一位自动补零，第一位为0时第二位不让输入
                var s = txt ?: return
                if (s.toString().contains(".")) {
                    // Counts the digits after the point and cuts the text to two, e.g. "12.345"
                    // has 6 − 1 − 2 = 3 decimals and becomes "12.34" with the cursor moved to the
                    // end.
                    if (s.length - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                        buy_demand_price_edit.setText(s)
                        buy_demand_price_edit.setSelection(s.length)
                    }
                }
                // Only a field holding nothing but a point matches; it becomes "0." with the
                // cursor after the point.
                if (s.toString().trim { it <= ' ' }.substring(0) == ".") {
                    s = "0$s"
                    buy_demand_price_edit.setText(s)
                    buy_demand_price_edit.setSelection(2)
                }

                // A leading zero may only be followed by a point: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim { it <= ' ' }.length > 1) {
                        val s1 = s.toString().substring(1, 2)
                        if (s1 != ".") {
                            buy_demand_price_edit.setText(s.subSequence(0, 1))
                            buy_demand_price_edit.setSelection(1)
                        }
                    }
                }
            }

            // Recomputes the difference from the reference price and the bond preview on every
            // change, once page info is loaded.
            override fun afterTextChanged(s: Editable?) {
                if (mPageInfo == null) {
                    getPageInfo()
                    return
                }

                val skuPrice = if (type == 0) mPageInfo!!.skuPrice else mPageInfo!!.reservePrice
                var price = s.toString()
                // A trailing point is dropped so the BigDecimal parse works while the user is
                // still typing, e.g. "12." is read as 12.
                if (price.endsWith(".")) {
                    price = price.substringBeforeLast(".")
                }
                // An empty price or a missing reference (an empty string or "-") hides the
                // difference row, and the bond text then keeps its previous value.
                if (price.isEmpty() || skuPrice.isEmpty() || skuPrice == "-") {
                    buy_demand_price_float.visibility = View.GONE
                    buy_demand_price_float_tips.visibility = View.GONE
                } else {
                    buy_demand_price_float.visibility = View.VISIBLE
                    buy_demand_price_float_tips.visibility = View.VISIBLE
                    val skuPriceDec = BigDecimal(skuPrice)
                    val demandPriceDec = BigDecimal(price)
                    // E.g. reference 100: entering 90 shows a green ¥10 under the lower-price
                    // label, while 110 shows a red ¥10 under the higher-price label. An equal
                    // price falls into the higher branch and shows ¥0.
                    when (demandPriceDec.compareTo(skuPriceDec)) {
                        -1 -> {
                            // 下调
                            floatType = false
                            buy_demand_price_float_tips.text = getString(R.string.down_to_release_price)
                            buy_demand_price_float.text = "¥${skuPriceDec.subtract(demandPriceDec).toString().removeZero()}"
                            buy_demand_price_float.setTextColor(resources.getColor(R.color.custom_green))
                        }
                        else -> {
                            // 溢价
                            floatType = true
                            buy_demand_price_float_tips.text = getString(R.string.rise_to_release_price)
                            buy_demand_price_float.text = "¥${demandPriceDec.subtract(skuPriceDec).toString().removeZero()}"
                            buy_demand_price_float.setTextColor(resources.getColor(R.color.custom_red))
                        }
                    }

                    // Uses the same price × bondRate formula as the submit check, so the preview
                    // matches the amount checked there.
                    buy_demand_ready_bondPrice.text = "支付保证金：¥${demandPriceDec.multiply(mPageInfo!!.bondRate).toString().removeZero()}"
                }
            }
        })

        buy_demand_limit_time.setOnClickListener {
            MenuDialog.Builder(activity)
                .setGravity(Gravity.CENTER)
                .setList(listOf(getString(R.string.one_day), getString(R.string.three_day), getString(R.string.seven_day), getString(R.string.fifteen_day), getString(R.string.thirty_day)))
                .setListener(object : MenuDialog.OnListener<Any> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                        buy_demand_limit_time.text = data.toString()
                        // Drops the label's last character and parses the rest, which fits labels
                        // such as "15天" → 15, the same form updateUI writes for an old limit.
                        limitDay = data.toString().substring(0, data.toString().length - 1).toInt()
                    }
                })
                .show()
        }

        buy_demand_postage_layout.visibility = if (type == 0) View.VISIBLE else View.GONE

        // Records a launch event with the type in the background; both handlers are empty, so its
        // result and any error have no effect on the page.
        val service = repositoryManager.obtainRetrofitService(CommonService::class.java)
        service.actionRecord(mutableMapOf<String, Any>().also {
            it["event"] = "qg_launch"
            it["extra"] = type
        }).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /**
     * Refetching here refreshes the balance and prices when the user comes back, for example from
     * the recharge page.
     */
    override fun onResume() {
        super.onResume()
        getPageInfo()
    }

    /**
     * Fetches page info for the SKU and type, adding wantId only when editing. The request is
     * bound to this activity's lifecycle, and errors go to the shared errorHandler, leaving
     * mPageInfo as it was.
     */
    fun getPageInfo() {
        val service = repositoryManager.obtainRetrofitService(ProductService::class.java)
        service.buyDemandOrderPageInfo(mutableMapOf<String, Any>().also {
            it["skuId"] = skuId
            it["type"] = type
            if (buyDemandId != null && buyDemandId!!.isNotEmpty()) {
                it["wantId"] = buyDemandId!!
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
            .subscribe(object : ErrorHandleSubscriber<BuyDemandPageInfo>(errorHandler) {
                override fun onNext(pageInfo: BuyDemandPageInfo) {
                    mPageInfo = pageInfo
                    updateUI()
                }
            })
    }

    /**
     * Fills the product card, market prices, balance and rules from mPageInfo. The deposit and
     * supplement steps appear only when the returned type is not 0.
     */
    private fun updateUI() {
        if (mPageInfo != null) {
            buy_demand_product_name.text = mPageInfo!!.pName
            buy_demand_product_sku.text = mPageInfo!!.skuProperties
            buy_demand_product_price.text = "¥${mPageInfo!!.skuPrice}"
            GlideArms.with(activity)
                .load(mPageInfo!!.skuPicture)
                .apply(RequestOptions().centerCrop().override(dp2px(96))
                    .transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(buy_demand_product_pic)

            buy_demand_min_sell_price.text = "¥${mPageInfo!!.minSellPrice}"
            buy_demand_new_deal_price.text = "¥${mPageInfo!!.newDealPrice}"
            buy_demand_max_sell_price.text = "¥${mPageInfo!!.maxSellPrice}"
            if (mPageInfo!!.type != 0) {
                proto_order_step_layout.visibility = View.VISIBLE
                proto_order_step_one.text = "${getString(R.string.deposit)} ¥${mPageInfo!!.reservePrice}"
                proto_order_step_two.text = "${getString(R.string.supplement_payment)} ¥${mPageInfo!!.supplementPrice}"
            } else {
                proto_order_step_layout.visibility = View.GONE
            }

            buy_demand_user_money.text = "（¥${mPageInfo!!.userMoney}）"
            buy_demand_ready_rule.text = mPageInfo!!.des

            // When editing, fills in the old price and day limit once. The setText call fires the
            // price watcher, so the difference row and bond preview update for the old price.
            if (buyDemandId != null && !oldValuesFilled) {
                oldValuesFilled = true
                buy_demand_price_edit.setText(mPageInfo!!.oldPrice.toString().removeZero())
                buy_demand_limit_time.text = "${mPageInfo!!.oldDayLimit}天"
                limitDay = mPageInfo!!.oldDayLimit
            }
        }
    }
}
