/*
 * Binds each PopularSelectionItem into a card with a name, an action button and a large image. The
 * button's clicks go to the adapter's child-click listener. Only the first row's image gets a
 * shared-element transition name.
 */
package com.dralania.mokeng.module.main.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.PopularSelectionItem
import com.dralania.mokeng.app.dp2px

class PopularSelectionAdapter(data: MutableList<PopularSelectionItem>) : BaseQuickAdapter<PopularSelectionItem, BaseViewHolder>(R.layout.popular_selection_item, data) {
    override fun convert(helper: BaseViewHolder, item: PopularSelectionItem) {
        helper.setText(R.id.popular_selection_item_name, item.name)
        // State 3 shows the reserve label; any other state shows the price after a ¥ sign.
        helper.setText(R.id.popular_selection_item_btn, if (item.state == 3) mContext.getString(R.string.reserve) else "¥" + item.price)
        val topImage = helper.getView<View>(R.id.popular_selection_item_image)
        // Other rows get an empty name, so a recycled holder that once sat at position 0 does not
        // keep "popularImage".
        topImage.transitionName = if (helper.adapterPosition == 0) "popularImage" else ""
        helper.addOnClickListener(R.id.popular_selection_item_btn)
        GlideArms.with(mContext).load(item.avatar).placeholder(R.drawable.shape_c_eeeeee_8).thumbnail(0.1f).override(343.dp2px(),440.dp2px()).into(helper.getView<ImageView>(R.id.popular_selection_item_image))
    }
}
