/*
 * Renders studio search results with an HTML-parsed title and intro and an avatar loaded by Glide
 * as a square with rounded corners.
 */
package com.dralania.mokeng.module.home.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.StudioInfo
import com.dralania.mokeng.app.dp2px

class SearchStudioAdapter(data: List<StudioInfo>) : BaseQuickAdapter<StudioInfo, BaseViewHolder>(R.layout.search_item_studio, data) {

    override fun convert(helper: BaseViewHolder, item: StudioInfo) {
        // A null title or intro becomes empty text instead of being parsed.
        helper.setText(R.id.search_item_studio_name, Html.fromHtml(item.title ?: ""))
                .setText(R.id.search_item_studio_intro, Html.fromHtml(item.intro ?: ""))
        // The avatar is centre-cropped before 4dp corners are rounded. The placeholder shows
        // during loading and the error image replaces it on failure.
        GlideArms.with(mContext).load(item.avatar)
                .placeholder(R.mipmap.img_default_square)
                .error(R.mipmap.img_error_square)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(helper.getView<View>(R.id.search_item_studio_avatar) as ImageView)
    }
}
