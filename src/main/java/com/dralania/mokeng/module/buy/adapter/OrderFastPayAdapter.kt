/*
 * Builds the merge-pay list. Each OrderMergeInfo group shows its targetName and a selection check,
 * and hosts a nested RecyclerView bound to a fresh OrderFastPayChildAdapter over item.list.
 * Tapping the check posts the group object on the default EventBus. A tap on the seller layout
 * goes through the adapter's item-child click callback.
 */
package com.dralania.mokeng.module.buy.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderMergeInfo
import org.simple.eventbus.EventBus

class OrderFastPayAdapter(data: List<OrderMergeInfo>) :
    BaseQuickAdapter<OrderMergeInfo, BaseViewHolder>(R.layout.order_item_merge, data) {
    override fun convert(helper: BaseViewHolder, item: OrderMergeInfo) {
        helper.setText(R.id.order_fast_pay_item_seller_name, item.targetName)
        helper.getView<View>(R.id.order_fast_pay_item_seller_check).isSelected = item.isSelect

        // 设置子item
        val data = item.list
        // A new child adapter and LinearLayoutManager are created on every bind, so the nested
        // rows are rebuilt from the current item.list and its isSelect flags.
        val orderFastPayChildAdapter = OrderFastPayChildAdapter(data)
        helper.getView<RecyclerView>(R.id.order_fast_pay_item_recycler).apply {
            layoutManager = LinearLayoutManager(mContext)
            orderFastPayChildAdapter.bindToRecyclerView(this)
        }
        helper.addOnClickListener(R.id.order_fast_pay_item_seller_layout) // 监听事件
        // This posts the bound OrderMergeInfo on the default bus. The check's isSelected only
        // follows item.isSelect when the row is bound again.
        helper.getView<View>(R.id.order_fast_pay_item_seller_check).setOnClickListener {
            EventBus.getDefault().post(item)
        }
    }
}
