/*
 * Binds museum products into half-screen-width cells, sizing each cover from its reported
 * dimensions before loading it. The show flag, true by default, gates both the price block and the
 * out-of-stock marker.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.newversion.MuseumProduct

class BackpackModelAdapter(data: MutableList<MuseumProduct>,private val show:Boolean = true)
    :BaseQuickAdapter<MuseumProduct,BaseViewHolder>(R.layout.backpack_model_item,data) {
    override fun convert(helper: BaseViewHolder, item: MuseumProduct) {
        with(helper){
            with(item){
                setText(R.id.museum_store_item_price,removeZero(price.toString()))
                setText(R.id.museum_store_item_content,name)
                setText(R.id.museum_store_item_intro,intro)
                // The out-of-stock image is visible only when show is true and stock is exactly 0.
                setGone(R.id.museum_store_item_state_image,show&&stock==0)
                setGone(R.id.museum_store_item_price_layout,show)
                val photoThumb = getView<ImageView>(R.id.museum_store_item_pic)
                // Width is the cached cell width; height keeps the cover's aspect ratio in integer
                // math, capped at 220dp. For example, width 500 and a 400x1200 cover give 1500,
                // which is then cut to dp2px(220).
                if (coverHeight > 0 && coverWidth > 0&&mPhotoWidth > 0) {
                    photoThumb.layoutParams.width = mPhotoWidth
                    photoThumb.layoutParams.height = Math.min(
                        mPhotoWidth * coverHeight / coverWidth,
                        dp2px(220)
                    )
                }else {
                    // Missing or zero dimensions fall back to a square cell.
                    photoThumb.layoutParams.width = mPhotoWidth
                    photoThumb.layoutParams.height = mPhotoWidth
                }
                GlideArms.with(mContext)
                    .load(coverPic)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.shape_c_eeeeee_8)
                    .into(getView<ImageView>(R.id.museum_store_item_pic))
            }
        }
    }

    /**
     * Half the screen width minus 12dp, computed once on the first bind, when mContext has been
     * set.
     */
    private val mPhotoWidth: Int by lazy { ArmsUtils.getScreenWidth(mContext) / 2 - dp2px(12) }
}
