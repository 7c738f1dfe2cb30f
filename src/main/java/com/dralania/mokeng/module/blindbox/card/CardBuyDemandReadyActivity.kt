/*
 * Screen for creating or editing a buy demand on one SKU: it loads page info from the server,
 * takes a price and a day limit from the user, checks the balance and, after confirmation, sends a
 * create or an edit request. initData wires the listeners and logs a launch event. onResume calls
 * getPageInfo, whose response is stored in mPageInfo and drawn by updateUI. The submit handler
 * depends on mPageInfo being loaded. A non-null buyDemandId switches the screen to edit mode,
 * which changes the balance check, the confirmation text, the endpoint and the one-time prefill of
 * the stored values.
 */
package com.dralania.mokeng.module.blindbox.card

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
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal

import kotlinx.android.synthetic.main.card_activity_buy_demand_ready.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Opened through this router path; skuId is required, and buyDemandId is optional and selects edit
 * mode.
 */
@Route(path = "/PAGE/blindBox/card/buy")
class CardBuyDemandReadyActivity : MySupportActivity<IPresenter>() {
    /**
     * When non-null the screen edits an existing demand. getPageInfo sends it as wantId only when
     * it is also non-empty.
     */
    @JvmField
    @Autowired(name = "KEY_ATTACH")
    var buyDemandId: String? = null
    /**
     * initData finishes the activity if this was never injected or is empty, so getPageInfo can
     * use it without a check.
     */
    @Autowired(name = "KEY_ID")
    lateinit var skuId: String

    /**
     * Null until the first page-info response arrives. The submit handler refetches instead of
     * submitting while it is null.
     */
    internal var mPageInfo: BuyDemandPageInfo? = null

    /**
     * Sent as dayLimit in both the create and edit requests. It defaults to 7, is replaced by the
     * menu choice, and in edit mode is first set from the stored oldDayLimit.
     */
    internal var limitDay = 7
    /**
     * Guards the edit-mode prefill so that the refetch on each resume does not overwrite a price
     * or day limit the user has already changed.
     */
    private var oldValuesFilled = false

    public override fun initData(savedInstanceState: Bundle?) {
        if ( !::skuId.isInitialized || skuId.isEmpty() ) {
            finish()
            return
        }

        header_left.setOnClickListener { finish() }
        buy_demand_ready_submit.setOnClickListener{
            // The page info is not loaded yet, so this tap only starts a fetch and the user has to
            // tap again.
            if(mPageInfo == null){
                getPageInfo()
                return@setOnClickListener
            }
            if (buy_demand_price_edit.text.toString().isEmpty()){
                showToast(this,R.string.buy_demand_price_not_been_added)
                return@setOnClickListener
            }
            val moneyStr = buy_demand_price_edit.text.toString()
            // Text that passes the empty check but is not a number, such as ".", gets the same
            // toast as an empty field.
            val money = moneyStr.toBigDecimalOrNull() ?: run {
                showToast(this,R.string.buy_demand_price_not_been_added)
                return@setOnClickListener
            }
            val userMoney = mPageInfo!!.userMoney
            // The amount the user must pay now. Creating charges the whole price. Editing charges
            // only the rise over the stored price, e.g. old 50 and new 80 gives 30, while new 40
            // gives 0.
            val diff = if(buyDemandId==null) money else if(money>mPageInfo!!.oldPrice) money - mPageInfo!!.oldPrice else BigDecimal.ZERO
            // The balance is checked against diff, not against the full price. The recharge page
            // reached from here leads back through onResume, which refetches userMoney.
            if (userMoney < diff){
                MessageDialog.Builder(activity)
                        .setMessage(R.string.insufficient_balance_go_recharge)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                ARouter.getInstance().build("/PAGE/base/recharge")
                                        .navigation(activity, LoginNavigationCallbackImpl()) }
                        })
                        .show()
                return@setOnClickListener
            }
            // Create path: it asks for confirmation with the price shown through removeZero.
            if(buyDemandId==null){
                MessageDialog.Builder(activity)
                        .setMessage("确认发起求购，求购价为¥${money.toString().removeZero()}\n是否发布？")
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // The response's result string is not used; on success the
                                // activity closes. Failures go to errorHandler, and the
                                // subscription is tied to this activity's lifecycle.
                                repositoryManager.obtainRetrofitService(ProductService::class.java)
                                        .buyDemandCreate(mutableMapOf(Pair("type",2),Pair("price",money),Pair("skuId",skuId),Pair("dayLimit",limitDay)))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map { it.result }
                                        .compose(RxLifecycleUtils.bindToLifecycle(this@CardBuyDemandReadyActivity))
                                        .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                            override fun onNext(savedDemandId: String) { finish() }
                                        })
                            }
                        })
                        .show()
            }else{
                // Edit path: the confirmation states the refund or the extra payment against
                // oldPrice. For example, old 50 and new 40 shows a refund of 10, and old 50 and
                // new 65 asks for 15 more.
                MessageDialog.Builder(activity)
                        .setMessage(
                                when {
                                    money < mPageInfo!!.oldPrice -> "确认发起求购，求购价为¥${money.toString().removeZero()}" +
                                            "，将退还¥${(mPageInfo!!.oldPrice - money).toString().removeZero()}，是否发布？"
                                    money > mPageInfo!!.oldPrice -> "确认发起求购，求购价为¥${money.toString().removeZero()}，" +
                                            "需补交¥${(money - mPageInfo!!.oldPrice).toString().removeZero()}，是否发布？"
                                    else -> {
                                        "确认发起求购，求购价为¥${money.toString().removeZero()}" +
                                                "\n是否发布？"
                                    }
                                }
                        )
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // The edit request sends only id, price and dayLimit; skuId and
                                // type are not included.
                                repositoryManager.obtainRetrofitService(ProductService::class.java)
                                        .buyDemandEdit(mutableMapOf(Pair("id",buyDemandId!!),Pair("price",money),Pair("dayLimit",limitDay)))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map { it.result }
                                        .compose(RxLifecycleUtils.bindToLifecycle(this@CardBuyDemandReadyActivity))
                                        .subscribe(object : ErrorHandleSubscriber<String>(errorHandler) {
                                            override fun onNext(savedDemandId: String) {
                                                finish()
                                            }
                                        })
                            }
                        })
                        .show()
            }
        }
        // Opens the recharge page through the login-checking navigation callback.
        buy_demand_ready_recharge.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/recharge")
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        // Loads the price field's font from the assets folder each time the activity starts.
        buy_demand_price_edit.typeface = Typeface.createFromAsset(assets,"fonts/alibaba-puhuiti-heavy.ttf")
        // The size span applies only to the hint text, setting it to 16dp (the true flag means dip
        // units).
        buy_demand_price_edit.hint = SpannedString(
                SpannableString(getString(R.string.fill_in_buy_demand_price)).apply {
                    setSpan(AbsoluteSizeSpan(16,true),0,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
        )
        buy_demand_price_edit.addTextChangedListener(object : TextWatcher {
            // Mirrors the typed price into the submit button's label. A single trailing dot is
            // dropped, so "12." shows "¥12". An empty field leaves the label without an amount.
            override fun afterTextChanged(s: Editable?) {
                var str = s.toString()
                if(str.endsWith(".")){
                    str = str.substringBeforeLast(".")
                }
                buy_demand_ready_submit.text = "发起求购${if(str.isNullOrEmpty())"" else " ¥$str"}"
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        // Offers the five day-limit options in a centred menu.
        buy_demand_limit_time.setOnClickListener{
            MenuDialog.Builder(activity)
                    .setGravity(Gravity.CENTER)
                    .setList(mutableListOf(getString(R.string.one_day),getString(R.string.three_day),getString(R.string.seven_day),getString(R.string.fifteen_day),getString(R.string.thirty_day)))
                    .setListener(object : MenuDialog.OnListener<Any> {
                        // The chosen label text is used both for display and for parsing; position
                        // is not used.
                        override fun onSelected(dialog: BaseDialog?, position: Int, o: Any?) {
                            buy_demand_limit_time.text = o.toString()
                            // drop the trailing unit character to get the day count
                            limitDay = o.toString().substring(0,o.toString().length-1).toInt()
                        }
                    }).show()
        }
        // Logs the screen launch. The result is not observed and this call is not bound to the
        // lifecycle.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .actionRecord(mutableMapOf(Pair("event","qg_launch"), Pair("extra",2)))
                .subscribeOn(Schedulers.io())
                .subscribe()
    }


    override fun onResume() {
        super.onResume()
        // Refetching on every resume keeps userMoney current after returning from the recharge
        // page. In edit mode the stored price and day limit are filled in on the first load only.
        getPageInfo()
    }

    /**
     * Fetches page data for this SKU with type 2, adding wantId in edit mode. The result is
     * handled on the main thread, stored in mPageInfo and rendered. This is called from onResume
     * and from the submit handler.
     */
    internal fun getPageInfo() {
        val map:MutableMap<String,Any> = mutableMapOf(Pair("skuId",skuId),Pair("type",2))
        if(!buyDemandId.isNullOrEmpty())
            map["wantId"] = buyDemandId!!
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .buyDemandOrderPageInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<BuyDemandPageInfo>(errorHandler) {
                    override fun onNext(pageInfo: BuyDemandPageInfo) {
                        mPageInfo = pageInfo
                        updateUI()
                    }
                })
    }

    /**
     * Fills the product, price and balance views from mPageInfo and does nothing while it is null.
     */
    private fun updateUI(){
        mPageInfo?.let {
            buy_demand_product_name.text = it.pName
            buy_demand_product_sku.text = it.skuProperties
            buy_demand_product_price.text = "¥${it.skuPrice}"
            // Requests the picture at 96dp, centre-cropped and then given 4dp rounded corners.
            GlideArms.with(activity).load(it.skuPicture).apply(RequestOptions().centerCrop().override(96.dp2px()).transform(CenterCrop(),RoundedCorners(4.dp2px())) ).into(buy_demand_product_pic)
            buy_demand_new_deal_price.text = "¥${it.newDealPrice}"
            buy_demand_max_sell_price.text = "¥${it.maxSellPrice}"
            buy_demand_user_money.text = "（¥${it.userMoney}）"
            buy_demand_ready_rule.text = it.des
            // Both suggestion views are hidden when suggestPrice is null or empty.
            buy_demand_price_float_tips.visibility = if (it.suggestPrice.isNullOrEmpty()) View.GONE else View.VISIBLE
            buy_demand_price_float.visibility = if (it.suggestPrice.isNullOrEmpty()) View.GONE else View.VISIBLE
            buy_demand_price_float.text = it.suggestPrice

            // Runs only in edit mode and only on the first response. Setting the price text fires
            // the TextWatcher, so the submit label shows the old price too.
            if(buyDemandId != null && !oldValuesFilled){
                oldValuesFilled = true
                buy_demand_price_edit.setText(it.oldPrice.toString().removeZero())
                buy_demand_limit_time.text = "${it.oldDayLimit}天"
                limitDay = it.oldDayLimit
            }
        }
    }

    /**
     * Supplies the layout resource that the base activity inflates.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.card_activity_buy_demand_ready
    }
}
