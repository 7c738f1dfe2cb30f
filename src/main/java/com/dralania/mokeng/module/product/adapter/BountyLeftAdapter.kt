/*
 * Binds LuckType rows for a left-hand list, showing the SKU name with optional stock counts and
 * the SKU picture.
 */
package com.dralania.mokeng.module.product.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckType

class BountyLeftAdapter(data: List<LuckType>, private val showStock: Boolean) :
    BaseQuickAdapter<LuckType, BaseViewHolder>(R.layout.bounty_item_left, data) {
    override fun convert(helper: BaseViewHolder, item: LuckType) {
            // With showStock set, the text is the name followed by available and total stock: name
            // A with 3 of 10 reads "A 3/10". Otherwise only the name is shown, and a null skuName
            // prints as null.
            helper.setText(R.id.bounty_item_stock,item.let {
                if(showStock)
                    "${it.skuName} ${it.availableStock}/${it.availableStockAll}"
                else
                    "${it.skuName}"
            })
        GlideArms.with(mContext).load(item.skuPicture)
            .into(helper.getView<ImageView>(R.id.bounty_item_picture))
    }

}
