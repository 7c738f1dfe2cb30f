/*
 * Drives the fast-pay order screen. request loads merged order groups into the shared list the
 * adapter renders. Event-bus handlers toggle selection for a whole seller group or for one item,
 * and each toggle recounts the selection for the view's bottom bar. submitClick totals the
 * selected items' fees and express costs and opens a confirmation dialog with their ids.
 */
package com.dralania.mokeng.module.buy.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.di.scope.ActivityScope
import com.jess.arms.integration.AppManager
import com.jess.arms.mvp.BasePresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.data.entity.OrderMergeInfo
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.module.buy.OrderConfirmDialog
import com.dralania.mokeng.module.buy.adapter.OrderFastPayAdapter
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.simple.eventbus.Subscriber
import javax.inject.Inject

@ActivityScope
class OrderFastPayPresenter @Inject constructor(model: OrderFastPayContract.Model, rootView: OrderFastPayContract.View) : BasePresenter<OrderFastPayContract.Model, OrderFastPayContract.View>(model, rootView) {
    @Inject
    lateinit var mErrorHandler: RxErrorHandler
    @Inject
    lateinit var mAppManager: AppManager
    @Inject
    lateinit var mList: MutableList<OrderMergeInfo>
    @Inject
    lateinit var mAdapter: OrderFastPayAdapter

    fun request(business: Boolean) {
        // role type 2 for business orders, 0 otherwise
        mModel.orderMerge(if (business) 2 else 0)
            .compose(RxLifecycleUtils.bindToLifecycle(mRootView))
            .subscribe(object : ProgressSubscriber<List<OrderMergeInfo>>(mAppManager.topActivity, mErrorHandler) {
                override fun onNext(orderMergeInfos: List<OrderMergeInfo>) {
                    super.onNext(orderMergeInfos)
                    // Clear followed by addAll keeps the same list object the adapter was built
                    // on; reassigning mList would leave the adapter showing stale data.
                    mList.clear()
                    mList.addAll(orderMergeInfos)
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Only selected items count: each adds its supplementMoney to fee, and adds expressMoney to
     * express only when its expressType is 2.
     */
    fun submitClick(fragmentManager: FragmentManager?) {
        val sb = StringBuilder()
        var fee = 0.0
        var express = 0.0
        mList.forEach {
            it.list.forEach { ele ->
                if (ele.isSelect) {
                    sb.append("${ele.id},")
                    fee += ele.supplementMoney
                    if (ele.expressType == 2) {
                        express += ele.expressMoney
                    }
                }
            }
        }
        // An empty builder means nothing is selected, so no dialog opens; otherwise
        // fragmentManager must be non-null.
        if (sb.isNotEmpty()) {
            // Selected ids 5 and 9 build "5,9,", and the trailing comma is cut so the dialog gets
            // "5,9".
            OrderConfirmDialog.newInstance(fee, express, sb.substring(0, sb.length - 1))
                .show(fragmentManager!!, "Order_Confirm")
        }
    }

    @Subscriber
    fun eventSellerClick(event: OrderMergeInfo) {
        for (info in mList) {
            if (info.targetId == event.targetId) {
                // Flips the group flag and copies it to every item, so a seller click selects or
                // clears the whole group; only the first group with a matching targetId changes.
                info.isSelect = !info.isSelect
                info.list.forEach { ele -> ele.isSelect = info.isSelect }
                break
            }
        }
        // The bottom bar and list refresh even when no group matched.
        updateBottom()
        mAdapter.notifyDataSetChanged()
    }

    @Subscriber
    fun eventProductClick(event: OrderMergeInfo.ListBean) {
        for (info in mList) {
            for (ele in info.list) {
                if (ele.id == event.id) {
                    ele.isSelect = !ele.isSelect
                    // Deselecting an item clears its group flag, but selecting never sets it back,
                    // even when every item is then selected.
                    if (!ele.isSelect) {
                        info.isSelect = false
                    }
                    updateBottom()
                    mAdapter.notifyDataSetChanged()
                    // Stops at the first matching id; with no match, nothing is refreshed.
                    return
                }
            }
        }
    }

    /**
     * Counts selected items across all groups and sums their supplementMoney; unlike submitClick,
     * express cost is left out.
     */
    private fun updateBottom() {
        var selectCount = 0
        var selectFee = 0.0
        mList.forEach {
            it.list.forEach { ele ->
                if (ele.isSelect) {
                    selectCount++
                    selectFee += ele.supplementMoney
                }
            }
        }
        mRootView.updateBottom(selectCount, selectFee)
    }
}
