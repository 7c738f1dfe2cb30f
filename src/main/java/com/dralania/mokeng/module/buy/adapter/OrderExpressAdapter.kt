/*
 * Renders each express tracking entry as a timeline row: ftime split into a date part and a time
 * part, the step text from context, and a dot. The row at adapter position 0 uses black text and
 * the dark circle drawable. Every other row uses custom_color_gray and the gray circle drawable.
 * The same position check repeats for each of the four views, so changing the highlight rule means
 * editing all four.
 */
package com.dralania.mokeng.module.buy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.OrderDetail

class OrderExpressAdapter(data: List<OrderDetail.ExpressResultBean.DataBean>) :
    BaseQuickAdapter<OrderDetail.ExpressResultBean.DataBean, BaseViewHolder>(R.layout.order_item_express, data) {

    override fun convert(helper: BaseViewHolder, item: OrderDetail.ExpressResultBean.DataBean) {
        // ftime must contain a space: the text before the first space becomes the date and the
        // token after it becomes the time. For example "A B" gives date A and time B, while a
        // value with no space makes index 1 throw.
        helper.setText(R.id.order_express_item_date, item.ftime.split(" ")[0])
            .setTextColor(
                R.id.order_express_item_date,
                mContext.resources.getColor(if (helper.adapterPosition == 0) R.color.black else R.color.custom_color_gray)
            )
            .setText(R.id.order_express_item_time, item.ftime.split(" ")[1])
            .setTextColor(
                R.id.order_express_item_time,
                mContext.resources.getColor(if (helper.adapterPosition == 0) R.color.black else R.color.custom_color_gray)
            )
            .setText(R.id.order_express_item_step, item.context)
            .setTextColor(
                R.id.order_express_item_step,
                mContext.resources.getColor(if (helper.adapterPosition == 0) R.color.black else R.color.custom_color_gray)
            )
            .setBackgroundRes(
                R.id.order_express_item_circle,
                if (helper.adapterPosition == 0) R.drawable.shape_circle_cc000000 else R.drawable.shape_circle_8e8d92
            )
    }
}
