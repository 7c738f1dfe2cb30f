/*
 * Binds studio products to cards showing the name, price, release date, a badge and a cover image.
 * The cover is sized from the screen width and the item's cover dimensions, so it keeps its aspect
 * ratio. Without usable sizes, Glide loads it unsized.
 */
package com.dralania.mokeng.module.studio.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.StudioPrototype
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.widget.TagTextView

class StudioProductAdapter(data: List<StudioPrototype>) :
    BaseQuickAdapter<StudioPrototype, BaseViewHolder>(R.layout.studio_item_product, data) {

    /**
     * Target cover width in pixels, computed once on first bind; zero means it is not known yet.
     */
    private var mMaxImageWidthPixel = 0

    override fun convert(helper: BaseViewHolder, item: StudioPrototype) {

        if (mMaxImageWidthPixel == 0) {
            val widthPixels = mContext.resources.displayMetrics.widthPixels
            if (widthPixels != 0) {
                // Screen width less 28dp, e.g. 1080 px at 3x density gives 1080 − 84 = 996 px.
                mMaxImageWidthPixel = widthPixels - 28.dp2px()
            }
        }

        mContext.run {
            helper.getView<TagTextView>(com.zalrevel.oqwj.R.id.product_name).setContentAndTag(item.name, arrayListOf())

            // setGone shows the badge only when type is 0 and hides it otherwise.
            helper.setText(
                com.zalrevel.oqwj.R.id.product_price,
                "${getString(R.string.offer_price)}：${"\u00A5"}${item.price}"
            ).setText(
                R.id.product_date,
                "${getString(R.string.release_date)}：${item.releaseDate}"
            ).setGone(
                R.id.product_new,
                item.type == 0
            )

            val request = GlideArms.with(mContext)
                .load(item.avatar)
                .thumbnail(0.1f)
            // Sizing is skipped when any dimension is zero or negative, which also avoids division
            // by zero. Otherwise height is width × coverHeight / coverWidth in integer math, e.g.
            // 996 × 900 / 600 = 1494.
            if (mMaxImageWidthPixel <= 0 || item.coverWidth <= 0 || item.coverHeight <= 0) {
                request.into(helper.getView<View>(R.id.product_avatar) as ImageView)
            } else {
                request
                    .override(
                        mMaxImageWidthPixel,
                        mMaxImageWidthPixel * item.coverHeight / item.coverWidth
                    )
                    .into(helper.getView<View>(R.id.product_avatar) as ImageView)
            }
        }

    }
}
