/*
 * Binds each VitalityInfo to an image_item row by loading its coverPic into the row's image view
 * with Glide.
 */
package com.dralania.mokeng.module.newversion

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.VitalityInfo

class PhotosAdapter(data: List<VitalityInfo>) : BaseQuickAdapter<VitalityInfo, BaseViewHolder>(R.layout.image_item, data) {

    override fun convert(helper: BaseViewHolder, item: VitalityInfo) {
        GlideArms.with(mContext).load(item.coverPic).into(helper.getView<ImageView>(R.id.image))
    }
}
