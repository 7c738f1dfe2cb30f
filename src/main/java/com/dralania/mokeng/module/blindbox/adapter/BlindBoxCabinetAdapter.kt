/*
 * Renders BlindBoxCabinet rows whose price display depends on a type flag that callers set. When
 * type is 1, the price shows recoverMoney and the price and its label are red. For any other
 * value, including the default 0, it shows orderMoney in blue. The SKU text and a cover image
 * complete the row.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.utils.CommonUtils
import java.util.Locale

class BlindBoxCabinetAdapter(data: List<BlindBoxCabinet>) :
        BaseQuickAdapter<BlindBoxCabinet, BaseViewHolder>(R.layout.blindbox_cabinet_item, data) {

   /**
    * Read on every bind, so changing it through setType affects only rows bound afterwards unless
    * the caller refreshes the adapter.
    */
   private var type = 0

    fun setType(type: Int){
        this.type = type
    }

    override fun convert(helper: BaseViewHolder, item: BlindBoxCabinet) {
         // The amount is formatted to two decimals in the default locale, so 12.5 becomes "12.50",
         // or "12,50" in locales that use a comma, before it is passed to changTVsize.
         helper.setText(R.id.blindbox_cabinet_item_price, CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", if(type==1) item.recoverMoney else item.orderMoney), false))
                 .setTextColor(R.id.blindbox_cabinet_item_price, mContext.resources.getColor(if(type == 1) R.color.custom_red else R.color.custom_blue))
                 .setTextColor(R.id.blindbox_cabinet_item_price_label, mContext.resources.getColor(if(type == 1) R.color.custom_red else R.color.custom_blue))
                 .setText(R.id.blindbox_cabinet_item_text, item.skuProperties)

        GlideArms.with(mContext)
                .load(item.coverPic)
                .into(helper.getView(R.id.blindbox_cabinet_item_image))
    }
}
