/*
 * Shows the user's balance and a grid of recharge amounts, and opens a payment dialog for the
 * selected amount or for a custom one. Each time the screen resumes, the recharge config is loaded
 * again. The balance is copied into the cached user info, mList is rebuilt, and the item at
 * checkedPosition is marked. onItemClick moves that mark, and onClick reads it when paying. A
 * custom entry opens an input dialog whose result comes back through the "edit_result" event. A
 * "TAG_Recharge" event closes this screen only when a BountyOrderActivity is still open.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import android.text.InputType
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.RechargeAmount
import com.dralania.mokeng.app.data.entity.RechargeConfig
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.main.adapter.RechargeAmountAdapter
import com.dralania.mokeng.module.product.BountyOrderActivity
import com.dralania.mokeng.widget.CommonAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.recharge_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/base/recharge")
class RechargeActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Index into mList of the selected amount. It survives resumes and is reset to 0 in onResume
     * when the new list is too short for it.
     */
    private var checkedPosition = 0
    /**
     * Last balance received from the server, handed to the balance-to-gold page. It stays 0.0
     * until the first response arrives.
     */
    private var userMoney = 0.00

    /**
     * The same list instance the adapter holds, so onResume and onItemClick change it in place and
     * then notify the adapter.
     */
    private val mList: MutableList<RechargeAmount> by lazy { ArrayList<RechargeAmount>() }

    private val mAdapter: RechargeAmountAdapter by lazy { RechargeAmountAdapter(mList) }

    /**
     * Click ids not listed below are ignored.
     */
    fun onClick(view: View) {
        when(view.id) {
            R.id.recharge_recharge -> {
                // Paying does nothing while the list is empty, for example before the first
                // response arrives.
                if (mList.isNotEmpty()) {
                    RechargePayDialog.newInstance(mList[checkedPosition], 0)
                            .show(supportFragmentManager, "Dialog_BlindBox_Pay")
                }
            }
            R.id.recharge_withdrawal -> {
                ARouter.getInstance().build("/PAGE/base/withdrawal").navigation()
            }
            R.id.recharge_exchange -> {
                ARouter.getInstance().build("/PAGE/base/balance2gold")
                        .withDouble("KEY_ATTACH", userMoney)
                        .navigation()
            }
            R.id.recharge_agreement -> {
                ARouter.getInstance().build("/PAGE/base/web")
                        .withString("KEY_URL", "https://app.example/agreements/rechargeAgreement.html")
                        .navigation()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.recharge_activity

    override fun initData(savedInstanceState: Bundle?) {

        header_left.setOnClickListener { finish() }
        header_right.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/recharge/record")
                    .navigation(activity, LoginNavigationCallbackImpl())
        }

        // Two columns per row.
        recharge_recycler.layoutManager = FullyGridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(recharge_recycler)
        mAdapter.onItemClickListener = this
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the balance and amounts are read again after returning from the
        // pages opened here.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .rechargeConfig(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<RechargeConfig>(errorHandler) {
                    override fun onNext(rechargeConfig: RechargeConfig) {
                        userMoney = rechargeConfig.userMoney
                        recharge_user_money.text = String.format(Locale.getDefault(),
                                "%.2f", rechargeConfig.userMoney)

                        // cashSwitch 1 hides the tips and any other value shows them. The server
                        // text replaces the layout text only when it is non-empty.
                        recharge_tips.visibility = if (rechargeConfig.cashSwitch == 1) View.GONE else View.VISIBLE
                        if (!rechargeConfig.rechargeText.isNullOrEmpty())
                            recharge_tips.text = rechargeConfig.rechargeText

                        // Keeps the cached UserInfo balance equal to the fetched one. When there
                        // is no cached entry, nothing is written.
                        val uInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                        if (uInfo != null) {
                            uInfo.money = rechargeConfig.userMoney
                            cache.put(IntelligentCache.getKeyOfKeep("UserInfo"), uInfo)
                        }

                        mList.clear()
                        if (rechargeConfig.configList.isNotEmpty()) {
                            // With checkedPosition 5 and a new list of 3 items, the selection
                            // falls back to index 0. Only the chosen item is set checked here; the
                            // others keep the check value they arrived with.
                            if (checkedPosition >= rechargeConfig.configList.size) checkedPosition = 0
                            rechargeConfig.configList[checkedPosition].check = true
                            mList.addAll(rechargeConfig.configList)
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // An item whose money equals the localized "custom" string opens an amount input dialog
        // instead of being selected, and checkedPosition stays unchanged.
        if (getString(R.string.custom) != mList[position].money) {
            checkedPosition = position
            // Tapping position 2 leaves item 2 as the only checked item.
            mList.forEachIndexed { index, item ->
                item.check = index == position
            }
            mAdapter.notifyDataSetChanged()
        } else {
            CommonAlertDialog.builder(activity)
                    .setTitle(getString(R.string.custom_recharge))
                    .setMsg(getString(R.string.fill_in_recharge_amount))
                    .setTitleType(1)
                    .setEditModel(true)
                    .setEditInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .setPositiveButton(null)
                    .build()
                    .show()
        }
    }

    // Custom amount entered in the edit dialog
    @Subscriber(tag = "edit_result")
    fun onEvent(input: String) {
        // Wraps the typed text in a one-off RechargeAmount, with the "custom" string in its first
        // two fields, and pays it without adding it to mList or changing the selection.
        RechargePayDialog.newInstance(
                RechargeAmount(getString(R.string.custom),
                            getString(R.string.custom), input, false), 0)
                .show(supportFragmentManager, "Dialog_BlindBox_Pay")
    }

    @Subscriber(tag = "TAG_Recharge")
    fun onEvent(away: Int) {
        // The away value is not read.
        if (AppManager.getAppManager().findActivity(BountyOrderActivity::class.java) != null) {
            finish()
        }
    }
}
