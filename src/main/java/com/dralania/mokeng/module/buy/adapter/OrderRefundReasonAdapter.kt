/*
 * Lists refund reasons, one text row each, and marks the checkbox of the row whose text equals the
 * reason passed at construction. Taps on that checkbox go to the adapter's item child click
 * listener.
 */
package com.dralania.mokeng.module.buy.adapter

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R

class OrderRefundReasonAdapter : BaseQuickAdapter<String, BaseViewHolder> {


    /**
     * Fixed for the adapter's life, so showing a different choice needs a new adapter.
     */
    private val selectReason: String


    constructor(data: MutableList<String>, selectReason: String) : super(R.layout.order_refund_item_reason, data) {
        this.selectReason = selectReason

    }

    override fun convert(helper: BaseViewHolder, item: String) {

        helper.setText(R.id.order_refund_reason_name, item)
                .addOnClickListener(R.id.order_refund_reason_checkbox)
        val orderRefundReasonCheckbox = helper.getView<View>(R.id.order_refund_reason_checkbox)

        // An empty selectReason leaves every checkbox unselected, even a row with empty text.
        orderRefundReasonCheckbox.isSelected = !TextUtils.isEmpty(selectReason) && item == selectReason
    }
}
