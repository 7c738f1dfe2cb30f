/*
 * Binds one tab cell per TabInfo, setting its name text and loading its cover picture through
 * GlideArms with a center crop and 8dp rounded corners.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.newversion.TabInfo

class TabAdapter (data : List<TabInfo>) :
    BaseQuickAdapter<TabInfo,BaseViewHolder>(R.layout.product_item_proto_tab,data){

    override fun convert(helper: BaseViewHolder, item: TabInfo) {

        helper.setText(R.id.tangram_icontext_text, item.name)

        // There is no override size here, so the requested size comes from the target ImageView,
        // unlike the sibling adapters that fix one.
        val options = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(8.dp2px()))
        GlideArms.with(mContext)
            .load(item.coverPic)
            .apply(options)
            .into(helper.getView<ImageView>(R.id.tangram_icontext_icon))

    }
}
