/*
 * Binds each PropInfo to a row with intro, price, image and a crystal icon beside the price.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.newversion.PropInfo
import com.dralania.mokeng.widget.DrawableTextView1

class BackpackPropAdapter(data: MutableList<PropInfo>)
    :BaseQuickAdapter<PropInfo,BaseViewHolder>(R.layout.backpack_item_prop,data){
    override fun convert(helper: BaseViewHolder, item: PropInfo) {
        helper
            .setText(R.id.backpack_item_prop_name,item.intro)
            .setText(R.id.backpack_item_prop_price,removeZero(item.price))
        GlideArms.with(mContext)
            .load(item.img)
            .into(helper.getView<ImageView>(R.id.backpack_item_prop_pic))
        // The crystal icon is set again at 18dp by 18dp on every bind, with index 0 passed to
        // DrawableTextView1.
        helper.getView<DrawableTextView1>(R.id.backpack_item_prop_price)
            .setDrawable(0, mContext.resources.getDrawable(R.mipmap.ic_crystal), dp2px(18), dp2px(18))
        // The price view itself is the tap target, reported through the adapter's item-child click
        // listener.
        helper.addOnClickListener(R.id.backpack_item_prop_price)
    }
}
