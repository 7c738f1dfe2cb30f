/*
 * Shows a three-column grid of recharge amounts and opens a payment dialog for the one picked. On
 * every resume, the recharge config is fetched from UserService, and the screen refreshes the
 * shown diamond balance, the cached UserInfo and the amount list. Taps move a single selection
 * tracked by checkedPosition, except on the custom item, which opens an input dialog instead. An
 * event-bus handler tagged edit_result turns an entered amount into a one-off RechargeAmount and
 * opens the same payment dialog.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.RechargeAmount
import com.dralania.mokeng.app.data.entity.RechargeConfig
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.FullyGridLayoutManager
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.main.RechargePayDialog
import com.dralania.mokeng.module.mine.adapter.DiamondRechargeAmountAdapter
import com.dralania.mokeng.widget.CommonAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.diamond_recharge_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/mine/diamond/recharge")
class DiamondRechargeActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {
    override fun initView(savedInstanceState: Bundle?) = R.layout.diamond_recharge_activity

    /**
     * Index into mList of the selected amount; it survives reloads and is reset to 0 only when a
     * new list is too short for it.
     */
    private var checkedPosition: Int = 0

    private val mList: MutableList<RechargeAmount> by lazy {
        mutableListOf<RechargeAmount>()
    }

    /**
     * The adapter holds the same mList instance, so clearing or filling mList and then calling
     * notifyDataSetChanged is enough to redraw the grid.
     */
    private val mAdapter: DiamondRechargeAmountAdapter by lazy {
        DiamondRechargeAmountAdapter(mList)
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "充值元宝"
        header_left.setOnClickListener {
            finish()
        }
        header_corner.setOnClickListener {
            ARouter.getInstance().build("/PAGE/mine/diamond/record")
                .navigation(activity, LoginNavigationCallbackImpl())
        }
        recharge_recycler.layoutManager = FullyGridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(recharge_recycler)
        mAdapter.setOnItemClickListener(this)
        recharge_agreement.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/web")
                .withString("KEY_URL", "https://app.example/agreements/rechargeAgreement.html")
                .navigation()
        }
        recharge_recharge.setOnClickListener {
            // Before the first response, or after an empty config, mList is empty and
            // mList[checkedPosition] would throw, so the tap does nothing.
            if (mList.isNotEmpty()) {
                RechargePayDialog.newInstance(mList[checkedPosition], 1)
                    .show(supportFragmentManager, "Dialog_BlindBox_Pay")
            }
        }
    }

    /**
     * Runs on each resume, not once, so the balance and list are re-fetched whenever the screen
     * comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        repositoryManager.obtainRetrofitService(UserService::class.java)
            .rechargeConfig(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                it.result
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<RechargeConfig>(errorHandler) {
                override fun onNext(t: RechargeConfig) {
                    diamond_count.text = t.userDiamond.toString().removeZero()
                    // The cached user is only updated when one is present; no entry is created if
                    // the cache is empty.
                    val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                    if (userInfo != null) {
                        userInfo.diamond = t.userDiamond
                        cache.put(IntelligentCache.getKeyOfKeep("UserInfo"), userInfo)
                    }

                    mList.clear()
                    if (t.configList.isNotEmpty()) {
                        // Example: position 5 was selected and the new list has 3 items, so the
                        // selection falls back to index 0.
                        if (checkedPosition >= t.configList.size) checkedPosition = 0
                        // Only the kept position is marked; the other items keep whatever check
                        // value the response carried.
                        t.configList[checkedPosition].check = true
                        mList.addAll(t.configList)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The custom entry is recognised by its money text matching R.string.custom, and tapping
        // it leaves the selection unchanged.
        if (getString(R.string.custom) != mList[position].money) {
            checkedPosition = position
            // Recomputes every item's flag, so exactly one item ends up checked.
            mList.forEachIndexed { index, rechargeAmount ->
                rechargeAmount.check = index == position
            }
            mAdapter.notifyDataSetChanged()
        } else {
            CommonAlertDialog.builder(activity)
                .setTitle("自定义充值钻石")
                .setMsg(getString(R.string.fill_in_recharge_amount))
                .setTitleType(1)
                .setEditModel(true)
                .setEditResult(true)
                .setEditInputType(2)//限定输入数字
                .setPositiveButton(null)
                .build()
                .show()
        }
    }

    /**
     * Handles event-bus posts tagged edit_result; the amount is built on the fly and never added
     * to mList, so the selection and grid stay as they were.
     */
    @Subscriber(tag = "edit_result")
    fun onEvent(money: String) {
        RechargePayDialog.newInstance(
            RechargeAmount(
                getString(R.string.custom),
                getString(R.string.custom),
                money,
                false
            ), 1
        )
            .show(supportFragmentManager, "Dialog_BlindBox_Pay")
    }
}
