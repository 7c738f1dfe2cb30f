/*
 * Runs the quick-sell screen for one card: it shows the sale's price breakdown and lets the user
 * pick Alipay or WeChat as the payout method. Submitting checks the WeChat amount limits and asks
 * for confirmation. It then loads the user's bound accounts through getBandStatus, which either
 * calls nextStep to submit the sale or opens a binding dialog. getBandStatus also runs as an
 * event-bus subscriber, so a posted binding success repeats the account check. The weChatPayType
 * field is read by every step of this flow.
 */
package com.dralania.mokeng.module.blindbox.card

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
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserBand
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.utils.HeightEvaluator
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.BandAliDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.card_activity_sell_fast.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/blindBox/card/buy/order")
class CardSellFastActivity : MySupportActivity<IPresenter>() {
    /**
     * Stored default payout method, loaded in initData; only 1 selects WeChat, and any other value
     * is shown as Alipay.
     */
    private var defaultPayType = 0 //0支付宝
    /**
     * Payout method for this sale only. It drives the checkbox UI, the WeChat amount limits, and
     * the payout code sent (21 for WeChat, 0 otherwise).
     */
    private var weChatPayType = false
    /**
     * Whether the payment panel is expanded; it is flipped before the matching animation runs.
     */
    private var showAllPayType = false
    /**
     * Injected route extras, declared lateinit; initData closes the screen if either one was never
     * set.
     */
    @Autowired(name = "KEY_ID")
    lateinit var id: String
    @Autowired(name = "KEY_OBJECT")
    lateinit var fastSellDetail: ProtoFastSellDetail

    @OnClick(R.id.header_left, R.id.sell_fast_pay_button, R.id.sell_fast_pay_ali_defalut, R.id.sell_fast_pay_ali_checkbox_layout, R.id.sell_fast_pay_wechat_defalut, R.id.sell_fast_pay_wechat_checkbox_layout, R.id.sell_fast_submit)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            // Tapping a payment row changes only this sale's method, not the stored default.
            R.id.sell_fast_pay_ali_checkbox_layout -> {
                weChatPayType = false
                updatePayType()
            }
            R.id.sell_fast_pay_wechat_checkbox_layout -> {
                weChatPayType = true
                updatePayType()
            }
            // Saves Alipay as the stored default and swaps the labels so Alipay shows its tip and
            // WeChat shows its set-default button; the current selection is left as it is.
            R.id.sell_fast_pay_ali_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type",0)
                sell_fast_pay_ali_defalut_tips.visibility = View.VISIBLE
                sell_fast_pay_ali_defalut.visibility = View.GONE
                sell_fast_pay_wechat_defalut_tips.visibility = View.GONE
                sell_fast_pay_wechat_defalut.visibility = View.VISIBLE
            }
            R.id.sell_fast_pay_wechat_defalut -> {
                DataHelper.setIntergerSF(activity, "SP_Pay_Type",1)
                sell_fast_pay_ali_defalut_tips.visibility = View.GONE
                sell_fast_pay_ali_defalut.visibility = View.VISIBLE
                sell_fast_pay_wechat_defalut_tips.visibility = View.VISIBLE
                sell_fast_pay_wechat_defalut.visibility = View.GONE
            }
            // Each tap alternates expand and collapse, so the arrow and the panel height stay
            // paired with showAllPayType.
            R.id.sell_fast_pay_button -> {
                showAllPayType = !showAllPayType
                if (showAllPayType)showBottomLayout() else hideBottomLayout()
            }
            R.id.sell_fast_submit -> {
                // WeChat payouts must be between 1 and 5000 inclusive. For example, 5000 passes,
                // while 5000.5 opens the dialog and 0.5 shows the toast; both cases return before
                // the confirmation step.
                if (weChatPayType){
                    if (fastSellDetail.realIncomeMoney >5000){
                        MessageDialog.Builder(activity)
                                .setMessage("微信收款金额不得高于5000元请重新输入，若要发布高于5000元的商品请选择支付宝作为收款方式")
                                .setConfirm(R.string.common_cancel)
                                .setCancel(null)
                                .show()
                        return
                    }else if(fastSellDetail.realIncomeMoney < 1){
                        showToast("微信收款金额不得低于1元，请选择支付宝作为收款方式")
                        return
                    }
                }
                // The amount is formatted with removeZero before display. Confirming starts the
                // bound-account check, passing an empty string because the argument is never read.
                MessageDialog.Builder(activity)
                        .setMessage(getString(R.string.actual_income_confirm, removeZero(fastSellDetail.realIncomeMoney.toString())))
                        .setConfirm(R.string.sale)
                        .setListener(object: MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {
                                getBandStatus("")
                            }
                        })
                        .show()
            }
        }
    }

    /**
     * Syncs both checkboxes, the method name and the icon with weChatPayType; call it after every
     * change to that field.
     */
    private fun updatePayType() {
        sell_fast_pay_ali_checkbox.isSelected = !weChatPayType
        sell_fast_pay_wechat_checkbox.isSelected = weChatPayType
        sell_fast_pay_select_name.text = getString(if (weChatPayType) R.string.wechat_pay else R.string.zhifubao)
        sell_fast_pay_select_icon.setImageResource(if (weChatPayType) R.mipmap.ic_weixinzhifu else R.mipmap.ic_zhifubaozhifu)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reading an uninitialized lateinit field would throw, so the screen finishes instead of
        // rendering.
        if (!::fastSellDetail.isInitialized || !::id.isInitialized) finish()
        else {
            defaultPayType = DataHelper.getIntergerSF(activity, "SP_Pay_Type")
            // A stored value of -1 is treated as no saved preference and mapped to Alipay.
            if (defaultPayType == -1) defaultPayType = 0
            sell_fast_pay_ali_defalut_tips.visibility = if (defaultPayType != 1) View.VISIBLE else View.GONE
            sell_fast_pay_ali_defalut.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
            sell_fast_pay_wechat_defalut_tips.visibility = if (defaultPayType == 1) View.VISIBLE else View.GONE
            sell_fast_pay_wechat_defalut.visibility = if (defaultPayType != 1) View.VISIBLE else View.GONE
            // The current selection starts from the stored default; later row taps override it
            // without writing it back.
            weChatPayType = defaultPayType == 1
            updatePayType()
            sell_fast_product_name.text = fastSellDetail.protoName
            sell_fast_product_sku.text = fastSellDetail.skuProperties
            sell_fast_product_price.text = "¥${fastSellDetail.skuPrice}"
            // Loads the product image at 96dp, center-cropped and given 4dp rounded corners.
            GlideArms.with(activity).load(fastSellDetail.skuPicture).apply(RequestOptions().centerCrop().override(96.dp2px()).transform(CenterCrop(), RoundedCorners(4.dp2px()))).into(sell_fast_product_pic)
            sell_fast_new_deal_price.text = "¥${fastSellDetail.newDealPrice}"
            sell_fast_max_sell_price.text = "¥${fastSellDetail.maxSellPrice}"
            sell_fast_sell_price.text = "¥${fastSellDetail.sellPrice}"
            sell_fast_service_charge.text = "-¥${fastSellDetail.serviceCharge}"
            sell_fast_real_incomemoney.text = "¥${fastSellDetail.realIncomeMoney}"
            sell_fast_trans_rate.text = "${getString(R.string.selling_price)}${fastSellDetail.transRate}%"
            sell_fast_submit.text = "${getString(R.string.deal_immediately)} ¥${fastSellDetail.realIncomeMoney}"
        }
    }

    /**
     * Submits the sale with the card id and payout code 21 for WeChat or 0 otherwise. The result
     * is unwrapped from the response, and the request is bound to this screen's lifecycle so it
     * ends when the screen is destroyed.
     */
    fun nextStep() {
        repositoryManager.obtainRetrofitService(ProductService::class.java).cardFastSellSubmit(id,if (weChatPayType) 21 else 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { t -> t.result }.compose(RxLifecycleUtils.bindToLifecycle(this)).subscribe(object : ProgressSubscriber<OrderReturn>(activity, errorHandler) {
            override fun onNext(orderReturn: OrderReturn) {
                super.onNext(orderReturn)
                // Opens the result page with type 3 plus the returned order type and id. Login
                // interception is handled by the navigation callback.
                ARouter.getInstance().build("/PAGE/prssoduct/operate/result")
                        .withInt("KEY_TYPE", 3)
                        .withInt("KEY_ATTACH", orderReturn.orderType)
                        .withString("KEY_ID", orderReturn.id)
                        .navigation(activity, LoginNavigationCallbackImpl())
                // Finishes 500ms later so navigation can start first; the safe call skips
                // finishing if activity is already null.
                view.postDelayed({ activity?.finish() }, 500)
            }
        })
    }

    /**
     * Runs both from the confirm dialog and whenever the TAG_UserBand_Success event is posted; the
     * data string is ignored.
     */
    @Subscriber(tag = "TAG_UserBand_Success")
    fun getBandStatus(data: String) {
        repositoryManager.obtainRetrofitService(UserService::class.java).checkUserBand()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<UserBand>>(errorHandler) {
                    override fun onNext(userBandList: List<UserBand>) {
                        // The first bound entry whose type matches the selection (0 for Alipay, 21
                        // for WeChat) submits the sale and returns. For example, WeChat selected
                        // with only {type 0, isBand 1} finds no match and falls through to the
                        // dialog.
                        for (band in userBandList) {
                            if (band.isBand == 1) when (band.type) {
                                0 -> if (!weChatPayType) {
                                    nextStep()
                                    return
                                }
                                21 -> if (weChatPayType) {
                                    nextStep()
                                    return
                                }
                            }
                        }
                        // Reached when the list is empty or nothing matches; the dialog is told
                        // which account type to bind.
                        BandAliDialog.newInstance(if (weChatPayType) 21 else 0).show(supportFragmentManager, "Band_Ali")
                    }
                })
    }

    /*底部布局动画*/

    private fun showBottomLayout() {
        // Grows the panel height from 65dp to 195dp over 300ms by animating its layoutParams
        // through HeightEvaluator.
        val valueAnimator = ObjectAnimator.ofObject(sell_fast_pay_layout, "layoutParams", HeightEvaluator(sell_fast_pay_layout), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 65.dp2px()), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 195.dp2px()))
        val animatorSet = AnimatorSet()
        animatorSet.play(valueAnimator)
        animatorSet.duration = 300
        animatorSet.start()


        // Turns the toggle arrow from 0 to 180 degrees alongside the height change, so the
        // expanded state reads as flipped.
        val animator = ValueAnimator.ofFloat(0f, 180f)
        animator.duration = 300
        animator.addUpdateListener {
            val angle = it.animatedValue as Float
            sell_fast_pay_button.rotation = angle
        }
        animator.start()
    }

    private fun hideBottomLayout() {
        // Mirrors showBottomLayout, shrinking the panel from 195dp back to 65dp.
        val valueAnimator = ObjectAnimator.ofObject(sell_fast_pay_layout, "layoutParams", HeightEvaluator(sell_fast_pay_layout), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 195.dp2px()), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 65.dp2px()))
        val animatorSet = AnimatorSet()
        animatorSet.play(valueAnimator)
        animatorSet.duration = 300
        animatorSet.start()

        // Returns the arrow from 180 to 0 degrees so it matches the collapsed panel.
        val animator = ValueAnimator.ofFloat(180f,0f)
        animator.duration = 300
        animator.addUpdateListener {
            val angle = it.animatedValue as Float
            sell_fast_pay_button.rotation = angle
        }
        animator.start()
    }

    /**
     * Supplies the layout whose synthetic view ids the rest of this screen uses.
     */
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.card_activity_sell_fast
}
