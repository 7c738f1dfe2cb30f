/*
 * Binds icon-plus-text entries, giving each row its name and an icon loaded by Glide from imgUrl.
 * An optional ImageSize passed to setImageSize overrides the icon view's layout width and height.
 * That size is held once and shared by all rows, so it only reaches rows bound after it is set.
 */
package com.dralania.mokeng.module.main.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.TangramIconText

// 图标+文字楼层适配器
class TangramIconTextAdapter(data: MutableList<TangramIconText.IconTextInfo>) :
    BaseQuickAdapter<TangramIconText.IconTextInfo, BaseViewHolder>(R.layout.tangram_icontext_item, data) {
    /**
     * Null until setImageSize is called. When set, it applies to every row rather than to a single
     * item.
     */
    private var imageSize: TangramIconText.ImageSize? = null

    override fun convert(helper: BaseViewHolder, item: TangramIconText.IconTextInfo) {
        helper.setText(R.id.tangram_icontext_text, item.name)
        // The icon is resized only when the size is set and both dimensions are above zero.
        // Otherwise the icon keeps whatever size the view already has.
        if (imageSize != null && imageSize!!.width > 0 && imageSize!!.height > 0) {
            val imageView = helper.getView<ImageView>(R.id.tangram_icontext_icon)
            val params = imageView.layoutParams
            // Both dimensions pass through dp2px before assignment. Reassigning layoutParams makes
            // the view lay out again with the new size.
            params.width = com.dralania.mokeng.app.dp2px(imageSize!!.width)
            params.height = com.dralania.mokeng.app.dp2px(imageSize!!.height)
            imageView.layoutParams = params
        }
        GlideArms.with(mContext)
            .load(item.imgUrl)
            .into(helper.getView<ImageView>(R.id.tangram_icontext_icon))
    }

    /**
     * Only stores the value. Rows already on screen keep their size until they are bound again.
     */
    fun setImageSize(imageSize: TangramIconText.ImageSize?) {
        this.imageSize = imageSize
    }

}
