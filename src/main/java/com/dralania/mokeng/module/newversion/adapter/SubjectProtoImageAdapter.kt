/*
 * Loads each image URL string into a row's ImageView through GlideArms, asking for a 96dp target
 * size; SubjectProtoAdapter feeds it the split banner list and handles taps itself.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px

class SubjectProtoImageAdapter (data : MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.subject_proto_image_item,data){

    override fun convert(helper: BaseViewHolder, item: String) {
        GlideArms.with(mContext)
            .load(item)
            .override(96.dp2px())
            .into(helper.getView<ImageView>(R.id.blindbox_detail_have_item_image))
    }

}
