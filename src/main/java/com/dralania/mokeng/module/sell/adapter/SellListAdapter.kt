/*
 * Shows each OrderListInfo as one sell_item row with seller, product, count, SKU, price,
 * order-type label and icon, cover picture and a status line. BaseQuickAdapter calls convert for
 * every bound row. convert fills the fixed fields, then passes the status to updateState, which
 * sets its text, colour and whether the delete button shows. getType supplies the order-type
 * label. Rows are reused, so each branch of updateState sets both the status text and the delete
 * visibility again, and the images are loaded fresh on every bind.
 */
package com.dralania.mokeng.module.sell.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderListInfo

import java.util.Locale

class SellListAdapter(data: MutableList<OrderListInfo>) :
    BaseQuickAdapter<OrderListInfo, BaseViewHolder>(R.layout.sell_item, data) {

    /**
     * Fills one row from item in a single setText chain. For example, buyCounts 3 shows as "x3",
     * and orderMoney 12.5 shows as "¥12.50", always with two decimals in the device's default
     * locale.
     */
    override fun convert(helper: BaseViewHolder, item: OrderListInfo) {
        helper.setText(R.id.buy_item_seller_name, item.targetName)
            .setText(R.id.buy_item_product_name, item.pName)
            .setText(R.id.buy_item_product_count, "x${item.buyCounts}")
            .setText(R.id.buy_item_product_sku, item.skuProperties)
            .setText(
                R.id.buy_item_product_money,
                String.format(Locale.getDefault(), "¥%.2f", item.orderMoney)
            )
            .setText(R.id.buy_item_order_status, getType(item.orderType, mContext))
        // Any state not listed in updateState clears the state text and hides the delete button.
        updateState(helper, item.state, item)
        // Loads the cover into the reused ImageView on every bind, so a recycled row gets the
        // current item's picture instead of keeping the last one.
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.buy_item_pic))
        // Picks the type icon with its own when. Types 10, 30 and 31 get their own icons. Every
        // other value, including 20, 40, 50 and unknown codes, falls back to the cash-commodity
        // icon, even where getType gives an empty label.
        GlideArms.with(mContext).load(
            when (item.orderType) {
                10 -> R.mipmap.ic_reserve
                30 -> R.mipmap.ic_make_over
                31 -> R.mipmap.ic_orders_request
                else -> R.mipmap.ic_cash_commodity
            }
        ).into(helper.getView<ImageView>(R.id.buy_item_order_status_img))
        // These child views only report taps to the adapter's item-child click listener. What a
        // tap does is decided by whoever registers that listener.
        helper.addOnClickListener(
            R.id.buy_item_seller_layout,
            R.id.buy_item_detail,
            R.id.buy_item_delete
        )
    }

    /**
     * Maps the numeric order state to a status string and colour. Pending states use red and
     * deposit-paid uses green; finished states (311, 312, 905, 411, 901, 902, 903) use light gray.
     * Only those finished states show the delete button, because setGone with true makes the view
     * visible and false hides it.
     */
    private fun updateState(helper: BaseViewHolder, state: Int, item: OrderListInfo) {
        when (state) {
            101 -> helper.setText(R.id.buy_item_state, R.string.wait_pay)
                .setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red))
                .setGone(R.id.buy_item_delete, false)

            123 -> helper.setText(R.id.buy_item_state, R.string.in_transfer)
                .setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red))
                .setGone(R.id.buy_item_delete, false)
            // Both 111 and 112 show "deposit paid" followed by reserveMoney. The amount is added
            // by plain string concatenation, so it takes its default string form rather than the
            // two-decimal format used for orderMoney.
            111, 112 -> helper.setText(
                R.id.buy_item_state,
                mContext.getString(R.string.deposit_paid) + "¥" + item.reserveMoney
            ).setTextColor(
                R.id.buy_item_state,
                mContext.resources.getColor(R.color.custom_green)
            )
                .setGone(R.id.buy_item_delete, false)

            // Both 121 and 122 show the balance still due, made from supplementMoney by the same
            // plain concatenation.
            121, 122 -> helper.setText(
                R.id.buy_item_state,
                mContext.getString(R.string.balance_to_be_paid) + "¥" + item.supplementMoney
            )
                .setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red))
                .setGone(R.id.buy_item_delete, false)

            201 -> helper.setText(R.id.buy_item_state, R.string.wait_delivery)
                .setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red))
                .setGone(R.id.buy_item_delete, false)

            211 -> helper.setText(R.id.buy_item_state, R.string.to_be_received)
                .setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red))
                .setGone(R.id.buy_item_delete, false)

            301 -> helper.setText(R.id.buy_item_state, R.string.to_be_evaluated)
                .setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red))
                .setGone(R.id.buy_item_delete, false)

            // State 905 is grouped with 311 and 312, so it shows as a successful transaction and
            // lets the user delete it.
            311, 312, 905 -> helper.setText(R.id.buy_item_state, R.string.transaction_success)
                .setTextColor(
                    R.id.buy_item_state,
                    mContext.resources.getColor(R.color.custom_gray_light)
                )
                .setGone(R.id.buy_item_delete, true)

            401 -> helper.setText(R.id.buy_item_state, R.string.in_refund_application)
                .setTextColor(R.id.buy_item_state, mContext.resources.getColor(R.color.custom_red))
                .setGone(R.id.buy_item_delete, false)

            411 -> helper.setText(R.id.buy_item_state, R.string.refund_success)
                .setTextColor(
                    R.id.buy_item_state,
                    mContext.resources.getColor(R.color.custom_gray_light)
                )
                .setGone(R.id.buy_item_delete, true)

            901 -> helper.setText(R.id.buy_item_state, R.string.transaction_cancel)
                .setTextColor(
                    R.id.buy_item_state,
                    mContext.resources.getColor(R.color.custom_gray_light)
                )
                .setGone(R.id.buy_item_delete, true)

            902, 903 -> helper.setText(R.id.buy_item_state, R.string.transaction_close)
                .setTextColor(
                    R.id.buy_item_state,
                    mContext.resources.getColor(R.color.custom_gray_light)
                )
                .setGone(R.id.buy_item_delete, true)

            else -> helper.setText(R.id.buy_item_state, "")
                .setGone(R.id.buy_item_delete, false)
        }
    }

    /**
     * Returns the localized label for an order type. Types 20, 40 and 50 share the spot-goods
     * label, and an unlisted type gives an empty string, so the label view shows blank.
     */
    private fun getType(orderType: Int, context: Context): String {
        return when (orderType) {
            10 -> context.getString(R.string.book)
            20, 40, 50 -> context.getString(R.string.spot_goods)
            30 -> context.getString(R.string.trans)
            31 -> context.getString(R.string.buy_demand)
            else -> {
                ""
            }
        }
    }
}
