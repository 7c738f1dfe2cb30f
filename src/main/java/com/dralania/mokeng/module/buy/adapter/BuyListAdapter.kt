/*
 * Binds each order into a purchase list row: an item count, up to three cover images from the
 * order's child orders, the SKU text when there is a single child, and a state label. convert
 * fills the row and then calls updateState. updateState maps the numeric state to a label string,
 * a text color and whether the delete button is visible. Clicks on the detail and delete views are
 * registered as child clicks, so whatever owns the adapter handles them through its item-child
 * listener.
 */
package com.dralania.mokeng.module.buy.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderListInfo
import com.dralania.mokeng.app.dp2px

class BuyListAdapter(data: List<OrderListInfo>) : BaseQuickAdapter<OrderListInfo, BaseViewHolder>(R.layout.buy_item, data) {

    override fun convert(helper: BaseViewHolder, item: OrderListInfo) {
        helper.setText(R.id.proto_order_count, "共" + item.buyCounts + "件")
        // Every order needs at least one child order, because index 0 is read without a size check
        // here and for the first cover.
        val blindBox = item.childOrderList[0]
        // The SKU text is visible only when there is exactly one child order; with two or more,
        // setGone receives false and hides it.
        helper.setText(R.id.proto_order_text1, blindBox.skuProperties).setGone(R.id.proto_order_text1, item.childOrderList.size == 1)
        GlideArms.with(mContext).load(item.childOrderList[0].coverPic).apply(RequestOptions().override(64.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(helper.getView<ImageView>(R.id.proto_order_image1))
        // The second and third image views are loaded on every bind too, using an empty string
        // model when the order has fewer than two or three child orders. A recycled row therefore
        // always gets a fresh request rather than being left untouched.
        GlideArms.with(mContext).load(if (item.childOrderList.size > 1) item.childOrderList[1].coverPic else "").apply(RequestOptions().override(64.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(helper.getView<ImageView>(R.id.proto_order_image2))
        GlideArms.with(mContext).load(if (item.childOrderList.size > 2) item.childOrderList[2].coverPic else "").apply(RequestOptions().override(64.dp2px()).transform(CenterCrop(), RoundedCorners(8.dp2px()))).into(helper.getView<ImageView>(R.id.proto_order_image3))
        // The whole item is passed along with its state because some labels append reserveMoney or
        // supplementMoney.
        updateState(helper, item.state, item)
        helper.addOnClickListener(R.id.buy_item_detail, R.id.buy_item_delete)
    }

    // Maps the order state code to its label, color and whether the delete button shows
    private fun updateState(helper: BaseViewHolder, state: Int, item: OrderListInfo) {
        // Unlisted codes clear the label and hide the delete button.
        when (state) {
            // Here setGone(id, false) hides the delete button and true shows it. Delete appears
            // only for the gray finished states 311, 312, 411, 901, 902, 903 and 905.
            101 -> helper.setText(R.id.buy_item_state, R.string.wait_pay).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            // Codes 111 and 112 share one green label that appends ¥ and the string form of
            // reserveMoney; a value printing as 50 ends the label with ¥50.
            111, 112 -> helper.setText(R.id.buy_item_state, mContext.getString(R.string.deposit_paid) + "¥" + item.reserveMoney).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_green)).setGone(R.id.buy_item_delete, false)
            141 -> helper.setText(R.id.buy_item_state, R.string.to_be_stored).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            142 -> helper.setText(R.id.buy_item_state, R.string.depositing).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            201 -> helper.setText(R.id.buy_item_state, R.string.wait_delivery).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            // Codes 121 and 122 build their red label the same way from supplementMoney, after the
            // balance-to-be-paid string.
            121, 122 -> helper.setText(R.id.buy_item_state, mContext.getString(R.string.balance_to_be_paid) + "¥" + item.supplementMoney).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            123 -> helper.setText(R.id.buy_item_state, R.string.in_transfer).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            // Codes 312 and 905 both read as transferred and count as finished, so they are gray
            // with delete shown.
            312, 905 -> helper.setText(R.id.buy_item_state, R.string.transferred).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_gray_light)).setGone(R.id.buy_item_delete, true)
            211 -> helper.setText(R.id.buy_item_state, R.string.to_be_received).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            301 -> helper.setText(R.id.buy_item_state, R.string.to_be_evaluated).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            311 -> helper.setText(R.id.buy_item_state, R.string.transaction_success).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_gray_light)).setGone(R.id.buy_item_delete, true)
            401 -> helper.setText(R.id.buy_item_state, R.string.in_refund_application).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red)).setGone(R.id.buy_item_delete, false)
            411 -> helper.setText(R.id.buy_item_state, R.string.refund_success).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_gray_light)).setGone(R.id.buy_item_delete, true)
            901 -> helper.setText(R.id.buy_item_state, R.string.transaction_cancel).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_gray_light)).setGone(R.id.buy_item_delete, true)
            902, 903 -> helper.setText(R.id.buy_item_state, R.string.transaction_close).setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_gray_light)).setGone(R.id.buy_item_delete, true)
            else -> helper.setText(R.id.buy_item_state, "")
                .setGone(R.id.buy_item_delete, false)
        }
    }

    private fun getType(orderType: Int, context: Context): String = when (orderType) {
        10 -> context.getString(R.string.book)
        20, 40, 50 -> context.getString(R.string.spot_goods)
        30 -> context.getString(R.string.trans)
        31 -> context.getString(R.string.buy_demand)
        else -> ""
    }

}
