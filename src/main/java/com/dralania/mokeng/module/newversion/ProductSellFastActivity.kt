/*
 * Shows a quick-sell summary for one product SKU and, once the user confirms, submits the sale and
 * opens the follow-up order page. initData fills the price breakdown from the injected
 * ProtoFastSellDetail and restores the stored default payout method. onClick then switches the
 * payout method in weChatPayType, stores a new default, expands or collapses the payout panel, or
 * starts submission. Submission runs in a fixed order: payout limit checks, a confirmation dialog,
 * getBandStatus to check that a matching payout account is bound, then nextStep, which submits the
 * sale and chains the buyDemandOrder request, each network call bound to this activity's
 * lifecycle.
 */
package com.dralania.mokeng.module.newversion

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserBand
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.BandAliDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.product_activity_sell_fast.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

/**
 * Other pages open this screen through this route and pass the detail object under "KEY_OBJECT",
 * which fills fastSellDetail.
 */
@Route(path = "/PAGE/prssoduct/sell/fast")
class ProductSellFastActivity : MySupportActivity<IPresenter>() {

    /**
     * True while the payout panel is expanded; each tap on sell_fast_pay_button flips it and picks
     * the matching animation.
     */
    private var showAllPayType = false
    /**
     * Payout method for this sale: true means WeChat and false Alipay. It decides the limit
     * checks, the account type matched in getBandStatus and the code sent in nextStep (21 or 0).
     */
    private var weChatPayType = false
    /**
     * Stored default payout method, read once in initData; 1 selects WeChat and any other value
     * Alipay.
     */
    private var defaultPayType = 0

    @Autowired(name = "KEY_OBJECT")
    lateinit var fastSellDetail: ProtoFastSellDetail

    override fun initData(savedInstanceState: Bundle?) {
        // Without an injected detail, every later access to the lateinit property would throw, so
        // the screen closes before any view is bound.
        if (!::fastSellDetail.isInitialized) {
            finish()
            return
        }
        // A stored -1 falls back to 0, which takes the Alipay path.
        defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")
        if (defaultPayType == -1) {
            defaultPayType = 0
        }
        // For each method the tips view is shown when it is the stored default, and the
        // set-default button otherwise. With defaultPayType 1, only the Alipay button and the
        // WeChat tips are visible.
        sell_fast_pay_ali_defalut_tips.visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE
        sell_fast_pay_ali_defalut.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE

        sell_fast_pay_wechat_defalut_tips.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
        sell_fast_pay_wechat_defalut.visibility = if (defaultPayType == 1) View.GONE else View.VISIBLE
        // The stored default also preselects the method for this sale, and updatePayType then
        // syncs the checkboxes and the summary row.
        weChatPayType = defaultPayType == 1
        updatePayType()
        sell_fast_product_name.text = fastSellDetail.protoName
        sell_fast_product_sku.text = fastSellDetail.skuProperties
        sell_fast_product_price.text = "¥${fastSellDetail.skuPrice}"
        GlideArms.with(activity)
                .load(fastSellDetail.skuPicture)
                .apply(RequestOptions().centerCrop().override(dp2px(96)).transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(this.sell_fast_product_pic)

        sell_fast_min_sell_price.text = "¥${fastSellDetail.minSellPrice}"
        sell_fast_new_deal_price.text = "¥${fastSellDetail.newDealPrice}"
        sell_fast_max_sell_price.text = "¥${fastSellDetail.maxSellPrice}"
        sell_fast_sell_price.text = "¥${fastSellDetail.sellPrice}"
        sell_fast_service_charge.text = "-¥${fastSellDetail.serviceCharge}"
        sell_fast_express_money.text = "-¥${fastSellDetail.expressMoney}"
        sell_fast_renewal_overdue.text = "-¥${fastSellDetail.overdueMoney}"
        sell_fast_real_incomemoney.text = "¥${fastSellDetail.realIncomeMoney}"
        sell_fast_trans_rate.text = getString(R.string.selling_price) + "${fastSellDetail.transRate}%"
        sell_fast_renewal_overdue_explain.text = fastSellDetail.overdueExplain
        // When type is 1 the express and overdue rows are hidden, although their values are still
        // bound above.
        sell_fast_express_money_layout.visibility = if (fastSellDetail.type == 1) View.GONE else View.VISIBLE
        sell_fast_renewal_overdue_layout.visibility = if (fastSellDetail.type == 1) View.GONE else View.VISIBLE
        // The button repeats realIncomeMoney, the same amount the WeChat limits and the
        // confirmation dialog use.
        sell_fast_submit.text = "${getString(R.string.deal_immediately)} ¥${fastSellDetail.realIncomeMoney}"


    }

    @OnClick(R.id.header_left, R.id.sell_fast_pay_ali_checkbox_layout, R.id.sell_fast_pay_wechat_checkbox_layout, R.id.sell_fast_pay_ali_defalut, R.id.sell_fast_pay_wechat_defalut, R.id.sell_fast_pay_button, R.id.sell_fast_submit)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.sell_fast_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }
            R.id.sell_fast_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            // Setting a default only writes the preference and swaps the tips and button views.
            // weChatPayType and defaultPayType stay unchanged, so the current selection does not
            // move.
            R.id.sell_fast_pay_ali_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 0)
                sell_fast_pay_ali_defalut_tips.visibility = View.VISIBLE
                sell_fast_pay_ali_defalut.visibility = View.GONE

                sell_fast_pay_wechat_defalut_tips.visibility = View.GONE
                sell_fast_pay_wechat_defalut.visibility = View.VISIBLE
            }
            R.id.sell_fast_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type", 1)
                sell_fast_pay_ali_defalut_tips.visibility = View.GONE
                sell_fast_pay_ali_defalut.visibility = View.VISIBLE

                sell_fast_pay_wechat_defalut_tips.visibility = View.VISIBLE
                sell_fast_pay_wechat_defalut.visibility = View.GONE
            }
            R.id.sell_fast_pay_button -> {
                // The flag flips before the branch, so the first tap expands the panel and the
                // next one collapses it.
                showAllPayType = !showAllPayType
                if (showAllPayType) {
                    showBottomLayout()
                } else {
                    hideBottomLayout()
                }
            }
            R.id.sell_fast_submit -> {
                // The limits apply to WeChat only. With realIncomeMoney 5000 the sale proceeds,
                // 5001 opens the blocking dialog, and 0 shows the toast; Alipay skips both checks.
                if (weChatPayType) {
                    if (fastSellDetail.realIncomeMoney > 5000) {
                        MessageDialog.Builder(activity)
                                .setMessage("微信收款金额不得高于5000元请重新输入，若要发布高于5000元的商品请选择支付宝作为收款方式")
                                .setConfirm(R.string.common_cancel)
                                .setCancel(null)
                                .show()
                        return
                    }
                    if (fastSellDetail.realIncomeMoney < 1) {
                        showToast("微信收款金额不得低于1元，请选择支付宝作为收款方式")
                        return
                    }
                }
                // Nothing is sent until the user confirms; removeZero formats the amount shown in
                // the message.
                MessageDialog.Builder(activity)
                        .setMessage(getString(R.string.actual_income_confirm, "${fastSellDetail.realIncomeMoney.toString().removeZero()}"))
                        .setConfirm(R.string.sale)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                // getBandStatus does not read its argument, so any string works
                                // here.
                                getBandStatus("")
                            }
                        })
                        .show()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.product_activity_sell_fast

    /**
     * Must run after every change of weChatPayType so that both checkboxes, the summary name and
     * the icon reflect it.
     */
    private fun updatePayType() {
        sell_fast_pay_ali_checkbox.isSelected = !weChatPayType
        sell_fast_pay_wechat_checkbox.isSelected = weChatPayType
        sell_fast_pay_select_name.text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        sell_fast_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    private fun showBottomLayout() {
        // The animator sets the layoutParams of sell_fast_pay_layout from 65dp to 195dp high over
        // 300 ms, with HeightEvaluator producing the in-between values. Meanwhile the arrow turns
        // from 0 to 180 degrees.
        val paLayoutParams = HeightEvaluator(sell_fast_pay_layout)
        val objectAnimator = ObjectAnimator.ofObject(sell_fast_pay_layout, "layoutParams", paLayoutParams, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65)), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195)))
        val animatorSet = AnimatorSet()
        animatorSet.play(objectAnimator)
        animatorSet.duration = 300
        animatorSet.start()

        val valueAnimatorImg = ValueAnimator.ofFloat(0f, 180f)
        valueAnimatorImg.duration = 300
        valueAnimatorImg.addUpdateListener { animation -> sell_fast_pay_button.rotation = (animation.animatedValue) as Float }
        valueAnimatorImg.start()
    }

    /**
     * Mirror of showBottomLayout: the height goes from 195dp back to 65dp and the arrow from 180
     * back to 0 degrees, both over 300 ms.
     */
    private fun hideBottomLayout() {
        val paLayoutParams = HeightEvaluator(sell_fast_pay_layout)
        val objectAnimator = ObjectAnimator.ofObject(sell_fast_pay_layout, "layoutParams", paLayoutParams, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(195)), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(65)))
        val animatorSet = AnimatorSet()
        animatorSet.play(objectAnimator)
        animatorSet.duration = 300
        animatorSet.start()

        val valueAnimatorImg = ValueAnimator.ofFloat(180f, 0f)
        valueAnimatorImg.duration = 300
        valueAnimatorImg.addUpdateListener { animation -> sell_fast_pay_button.rotation = (animation.animatedValue) as Float }
        valueAnimatorImg.start()
    }

    /**
     * Runs after the sale confirmation, and also whenever an event tagged "TAG_UserBand_Success"
     * is posted, so the check repeats after such an event.
     */
    @Subscriber(tag = "TAG_UserBand_Success")
    public fun getBandStatus(str: String) {
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .checkUserBand()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.result
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<UserBand>>(errorHandler) {
                    override fun onNext(t: List<UserBand>) {
                        // Stays true unless an entry matches. If it is still true after the loop,
                        // the bind dialog opens instead of the sale being submitted.
                        var hasBand = true
                        for (band in t) {
                            if (band.isBand.toInt() == 1) {
                                // && binds tighter than ||, so a bound entry matches when it has
                                // type 0 with Alipay selected, or type 21 with WeChat selected.
                                if (band.type.toInt() == 0 && !weChatPayType || band.type.toInt() == 21 && weChatPayType) {
                                    hasBand = false
                                    nextStep()
                                    // break ends the loop at the first match, so nextStep runs at
                                    // most once per answer.
                                    break
                                }
                            }
                        }


                        if (hasBand) {
                            // The dialog receives the same code that nextStep sends: 21 for WeChat
                            // and 0 for Alipay.
                            BandAliDialog
                                    .newInstance(if (weChatPayType) 21 else 0)

                                    .show(supportFragmentManager, "Band_Ali")
                        }
                    }
                })
    }

    /**
     * Submits the sale with the product id, the order id and the payout code. It then uses the id
     * of the returned order to request the buy-demand order.
     */
    fun nextStep() {
        repositoryManager.obtainRetrofitService(ProductService::class.java)
                .productFastSellSubmit(fastSellDetail.pId, fastSellDetail.orderId, if (weChatPayType) 21 else 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    it.result
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
                    override fun onNext(t: OrderReturn) {
                        super.onNext(t)
                        // The second request starts only after the first one delivers its result,
                        // because it needs t.id.
                        repositoryManager.obtainRetrofitService(ProductService::class.java)
                                .buyDemandOrder(t.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map {
                                    it.result
                                }
                                .compose(RxLifecycleUtils.bindToLifecycle(this@ProductSellFastActivity))
                                .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                                    override fun onNext(t: BuyDemandOrder) {
                                        super.onNext(t)
                                        // The sells page receives the BuyDemandOrder under
                                        // "KEY_OBJECT", the same key this screen reads its own
                                        // input from.
                                        ARouter.getInstance().build("/PAGE/buymemand/sells")
                                                .withObject("KEY_OBJECT", t)
                                                .navigation(activity, LoginNavigationCallbackImpl())
                                        activity?.finish()
                                    }

                                    override fun onError(t: Throwable) {
                                        super.onError(t)
                                        // The sale went through; only the sells page could not be opened.
                                        activity?.finish()
                                    }
                                })

                        // The activity finishes once the buyDemandOrder request has answered and
                        // the sells page is opened, so the lifecycle-bound request is not
                        // disposed early.
                    }
                })
    }
}
