/*
 * Binds search results showing a price, an HTML-parsed name and a cover image cropped and rounded
 * by Glide.
 */
package com.dralania.mokeng.module.home.adapter

import android.text.Html
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero

class SearchLuckAdapter(data: List<LuckInfo>) : BaseQuickAdapter<LuckInfo, BaseViewHolder>(R.layout.luck_item_search, data) {

    override fun convert(helper: BaseViewHolder, item: LuckInfo) {
        // The price text is presentPrice converted with toString and passed through removeZero. A
        // null name is shown as empty text.
        helper.setText(R.id.luck_item_price, item.presentPrice.toString().removeZero())
                .setText(R.id.luck_item_name, Html.fromHtml(item.name ?: ""))
        // override fixes the decoded size at 357×153 dp regardless of the view's measured size.
        // The image is then centre-cropped to fill that box and given 8dp rounded corners.
        GlideArms.with(mContext).load(item.coverPic)
                .apply(RequestOptions().override(dp2px(357), dp2px(153)).transform(CenterCrop(), RoundedCorners(dp2px(8))))
                .into(helper.getView<ImageView>(R.id.luck_item_pic))
    }
}
