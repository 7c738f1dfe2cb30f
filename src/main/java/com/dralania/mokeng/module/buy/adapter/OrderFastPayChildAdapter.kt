/*
 * Binds one product row of a merge-pay group: name, comma-separated properties rendered as HTML
 * with gray separators, quantity, order price, reserve and supplement amounts, an express caption
 * chosen by expressType, and a selection check. Money values are formatted to two decimals with
 * the default locale. A tap on the check posts the ListBean on the default EventBus.
 */
package com.dralania.mokeng.module.buy.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderMergeInfo
import com.dralania.mokeng.app.utils.HtmlTagHandler
import org.simple.eventbus.EventBus
import java.util.Locale

class OrderFastPayChildAdapter(data: List<OrderMergeInfo.ListBean>) :
    BaseQuickAdapter<OrderMergeInfo.ListBean, BaseViewHolder>(R.layout.order_item_merge_child, data) {
    override fun convert(helper: BaseViewHolder, item: OrderMergeInfo.ListBean) {
        // Example: "Red,XL" becomes Red<myfont color='#C5C5C5'>  |  </myfont>XL, because the first
        // piece gets no separator. An empty skuProperties yields one empty piece and empty text.
        val ss = item.skuProperties.split(",")
        val sb = StringBuilder()
        for (i in 0 until ss.size) {
            if (i == 0) {
                sb.append(ss[i])
            } else {
                sb.append("<myfont color='#C5C5C5'>" + "  |  " + "</myfont>" + ss[i])
            }
        }
        // Html.fromHtml hands tags it does not know to the TagHandler, so the custom myfont tag is
        // processed by the HtmlTagHandler built with that tag name.
        val spanned =
            Html.fromHtml(sb.toString(), null, HtmlTagHandler("myfont"))
        // The supplement amount gets no ¥ prefix, unlike the other amounts. The decoration view is
        // gone on layout position 0 and visible on every later row.
        helper.setText(R.id.order_fast_pay_item_child_product_name, item.pName)
            .setText(R.id.order_fast_pay_item_child_product_sku, spanned)
            .setText(
                R.id.order_fast_pay_item_child_product_count,
                mContext.getString(R.string.count) + "：" + item.buyCounts
            )
            .setText(
                R.id.order_fast_pay_item_child_product_price,
                String.format(Locale.getDefault(), "¥%.2f", item.orderMoney)
            )
            .setText(
                R.id.order_fast_pay_item_child_product_reserve,
                String.format(Locale.getDefault(), "¥%.2f", item.reserveMoney)
            )
            .setText(
                R.id.order_fast_pay_item_child_product_supplement,
                String.format(Locale.getDefault(), "%.2f", item.supplementMoney)
            ).setText(
                R.id.order_fast_pay_item_child_product_express,
                when (item.expressType) {
                    // expressType 0 and 1 map to fixed strings; any other value shows
                    // expressMoney, so 8 becomes ¥8.00.
                    0 -> mContext.getString(R.string.free_postage)
                    1 -> mContext.getString(R.string.cash_on_delivery)
                    else -> String.format(Locale.getDefault(), "¥%.2f", item.expressMoney)
                }
            ).setGone(R.id.order_fast_pay_item_child_decoration, helper.layoutPosition != 0)
        helper.getView<View>(R.id.order_fast_pay_item_child_check).isSelected = item.isSelect
        GlideArms.with(mContext).load(item.coverPic)
            .into(helper.getView<ImageView>(R.id.order_fast_pay_item_child_product_avatar))
        helper.addOnClickListener(R.id.order_fast_pay_item_child_check) // 监听事件
        // This listener posts the bound ListBean on the default bus. The check's isSelected only
        // reflects a changed item.isSelect after the row is bound again.
        helper.getView<View>(R.id.order_fast_pay_item_child_check).setOnClickListener {
            EventBus.getDefault().post(item)
        }
    }
}
