/*
 * Binds each MuseumProduct into museum_store_item: price, name and intro text, then a cover image
 * whose view is resized before Glide loads into it. The width is half the screen minus a fixed
 * margin, worked out once and reused. The height follows the cover's reported proportions, with a
 * cap.
 */
package com.dralania.mokeng.module.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.MuseumProduct
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import kotlin.math.min

class MuseumStoreAdapter(data: MutableList<MuseumProduct>) : BaseQuickAdapter<MuseumProduct, BaseViewHolder>(R.layout.museum_store_item, data) {
    /**
     * This is lazy, so it is first evaluated inside convert, where mContext is used, and then
     * cached for every later row.
     */
    private val mPhotoWidth by lazy { ArmsUtils.getScreenWidth(mContext) / 2 - 12.dp2px() }
    override fun convert(helper: BaseViewHolder, item: MuseumProduct) {
        helper.setText(R.id.museum_store_item_price, item.price.toString().removeZero())
        helper.setText(R.id.museum_store_item_content, item.name)
        helper.setText(R.id.museum_store_item_intro, item.intro)
        val ivPic = helper.getView<ImageView>(R.id.museum_store_item_pic)
        if (item.coverHeight > 0 && item.coverWidth > 0 && mPhotoWidth > 0) {
            ivPic.layoutParams.width = mPhotoWidth
            // The height scales the width by coverHeight/coverWidth, capped at 220 dp2px. For
            // example, a width of 500 and a 600x400 cover give 500*400/600 = 333.
            ivPic.layoutParams.height = min(mPhotoWidth * item.coverHeight / item.coverWidth, 220.dp2px())
        } else {
            // When the cover size is missing or zero, the cell falls back to a square, which also
            // avoids dividing by a coverWidth of 0.
            ivPic.layoutParams.width = mPhotoWidth
            ivPic.layoutParams.height = mPhotoWidth
        }
        GlideArms.with(mContext)
                .load(item.coverPic)
                .thumbnail(0.1f)
                .placeholder(R.drawable.shape_c_eeeeee_8)
                .into(helper.getView<ImageView>(R.id.museum_store_item_pic))
    }
}
