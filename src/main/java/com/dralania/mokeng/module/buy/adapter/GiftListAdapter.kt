/*
 * Binds each GiftInfo to a gift_item row. The row shows a count of child orders, a property line
 * for single-item gifts, an action button, state-dependent left and right captions, and up to
 * three 64dp rounded thumbnails. item.state (0, 1, 2 or any other value) picks most texts and
 * colors. The constructor's type flag only changes the left caption when the state is neither 0
 * nor 2. The button click is registered through the quick adapter, so the host handles it in its
 * item-child click listener.
 */
package com.dralania.mokeng.module.buy.adapter

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.GiftInfo
import com.dralania.mokeng.app.dp2px

class GiftListAdapter(data: List<GiftInfo>, private val type: Int = 1) :
    BaseQuickAdapter<GiftInfo, BaseViewHolder>(R.layout.gift_item, data) {
    override fun convert(helper: BaseViewHolder, item: GiftInfo) {
        helper.setText(com.zalrevel.oqwj.R.id.proto_order_count, "共" + item.childOrderList.size + "件")
        // Index 0 is read unconditionally, so childOrderList must hold at least one entry. setGone
        // shows the property text only when the list has exactly one entry and hides it otherwise.
        helper.setText(com.zalrevel.oqwj.R.id.proto_order_text1, (item.childOrderList[0]).skuProperties).setGone(
            com.zalrevel.oqwj.R.id.proto_order_text1,
            item.childOrderList.size == 1
        )
        helper.setText(R.id.proto_order_btn, if (item.state == 0) "分享" else "删除")
            .addOnClickListener(R.id.proto_order_btn)
        // Example: state 1 with type 2 falls past the first two branches and shows 赠送人： followed
        // by userName. With the default type 1 it shows 获赠人： followed by targetName.
        helper.setText(
            R.id.proto_order_text_left, if (item.state == 0) item.overTimeStr
            else if (item.state == 2) "礼品码未使用" else if (type == 1) "获赠人：" + item.targetName
            else "赠送人：" + item.userName
        )
        // Each of the three state branches picks both the caption and its own color, so a new
        // state needs a matching entry in both expressions.
        helper.setText(
            R.id.proto_order_text_right,
            if (item.state == 1) "兑换成功" else if (item.state == 2) "已过期" else "未兑换"
        ).setTextColor(
            R.id.proto_order_text_right, Color.parseColor(
                if (item.state == 1) "#FFCE5F" else if (item.state == 2) "#C5C5C5"
                else "#DD1A1A"
            )
        )
        // CenterCrop runs before RoundedCorners, so the 8dp corners are cut on the already cropped
        // 64dp image.
        GlideArms.with(mContext).load(item.childOrderList[0].coverPic)
            .apply(
                RequestOptions().override(64.dp2px()).transform(
                    CenterCrop(),
                    RoundedCorners(8.dp2px())
                )
            )
            .into(helper.getView<ImageView>(com.zalrevel.oqwj.R.id.proto_order_image1))
        // Index 1 is read only when the list has more than one entry; otherwise an empty string is
        // passed as the load model.
        GlideArms.with(mContext).load(if (item.childOrderList.size > 1) item.childOrderList[1].coverPic else "")
            .apply(
                RequestOptions().override(64.dp2px()).transform(
                    CenterCrop(),
                    RoundedCorners(8.dp2px())
                )
            )
            .into(helper.getView<ImageView>(com.zalrevel.oqwj.R.id.proto_order_image2))
        GlideArms.with(mContext).load(if (item.childOrderList.size > 2) item.childOrderList[2].coverPic else "")
            .apply(
                RequestOptions().override(64.dp2px()).transform(
                    CenterCrop(),
                    RoundedCorners(8.dp2px())
                )
            )
            .into(helper.getView<ImageView>(com.zalrevel.oqwj.R.id.proto_order_image3))
    }
}
