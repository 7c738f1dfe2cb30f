/*
 * Lists the items of a fast-pay order and submits it through OrderFastPayPresenter, acting as the
 * view side of OrderFastPayContract. Dagger injects the adapter in setupActivityComponent.
 * initData then binds the adapter to the recycler and asks the presenter to load with the business
 * flag. updateBottom refreshes the selection count, total and submit state. The submit button
 * branches on login and super-VIP state, sometimes through a confirmation dialog that can be
 * switched off, before calling submitClick. A pay-success event on the TAG_Pay tag closes the
 * page.
 */
package com.dralania.mokeng.module.buy

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.OnClick
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.PaySuccessEvent
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.buy.adapter.OrderFastPayAdapter
import com.dralania.mokeng.module.buy.di.DaggerOrderFastPayComponent
import com.dralania.mokeng.module.buy.di.OrderFastPayContract
import com.dralania.mokeng.module.buy.di.OrderFastPayPresenter
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.order_activity_fast_pay.*
import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/order/fastpay")
class OrderFastPayActivity : MySupportActivity<OrderFastPayPresenter>(), OrderFastPayContract.View {
    @JvmField
    @Inject
    var mAdapter: OrderFastPayAdapter? = null

    @JvmField
    var business = false

    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        // Builds the component with this activity as the contract view and injects it; mAdapter
        // stays null until this has run.
        DaggerOrderFastPayComponent
            .builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.order_activity_fast_pay
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.order_info)

        order_fast_pay_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter?.bindToRecyclerView(order_fast_pay_recycler)

        // Starts loading through the presenter, passing the business flag, which starts out false.
        mPresenter?.request(business)
    }

    @OnClick(R.id.header_left, R.id.order_fast_pay_submit)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> {
                finish()
            }

            R.id.order_fast_pay_submit -> {
                // The cached UserInfo picks the path: no user goes to login, a super VIP (superVip
                // == 1) who has not opted out sees the tips dialog, and everyone else submits
                // directly.
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                } else {
                    if (userInfo.superVip == 1) {
                        // The stored value becomes 1 only through onNoMind below, so until a user
                        // picks not-remind the tips appear on every submit.
                        if (DataHelper.getIntergerSF(activity,"SP_FastPay_Tips") != 1) {
                            MessageDialog.Builder(activity)
                                .setMessage(R.string.fast_pay_tips)
                                .setShowHorizontal(false)
                                .setConfirm(R.string.sure)// 确定按钮文本
                                .setCancel(R.string.reselect)
                                .setNoRemind(R.string.not_remind_again)
                                .setListener(object : MessageDialog.OnListener {
                                    override fun onConfirm(dialog: BaseDialog) {
                                        mPresenter?.submitClick(supportFragmentManager)
                                    }

                                    override fun onNoMind(dialog: BaseDialog) {
                                        DataHelper.setIntergerSF(activity,"SP_FastPay_Tips",1)
                                        mPresenter?.submitClick(supportFragmentManager)
                                    }
                                })
                                .show()
                            // Returning keeps the direct submit below from also firing; in this
                            // branch submission happens only from onConfirm or onNoMind.
                            return
                        }
                    }
                    mPresenter?.submitClick(supportFragmentManager)
                }
            }
        }
    }

    override fun updateBottom(count: Int, money: Double) {
        // For example, a count of 0 disables submit, and money 12.5 is formatted as "12.50" (the
        // separator follows the default locale) before it goes through changTVsize.
        order_fast_pay_submit.isEnabled = count > 0
        order_fast_pay_count.text = getString(R.string.product_choose_count, count)
        order_fast_pay_money.text =
            CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", money))
    }

    /**
     * Handles a PaySuccessEvent posted on the TAG_Pay tag through the simple EventBus by closing
     * the page.
     */
    @Subscriber(tag = "TAG_Pay")
    fun payEvent(successEvent: PaySuccessEvent) {
        finish()
    }

    override fun showMessage(message: String) {
        showToast(message)
    }
}
