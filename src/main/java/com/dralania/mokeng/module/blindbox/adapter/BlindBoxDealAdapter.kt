/*
 * Binds BlindBoxCabinet items to a card whose price text, icons, shade and checkbox all depend on
 * the type mode listed below. convert picks the price source from the type, then toggles each view
 * with setGone, which shows a view when its flag is true. The tag background is chosen from
 * childType, and the root view's selected state mirrors isSelect. The cover is then loaded as a
 * rounded, center-cropped square. setType changes only how later binds render, so callers refresh
 * the list after calling it.
 */
package com.dralania.mokeng.module.blindbox.adapter

import android.view.View
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet

class BlindBoxDealAdapter(data: List<BlindBoxCabinet>, private val showType: Boolean = false) :
        BaseQuickAdapter<BlindBoxCabinet, BaseViewHolder>(R.layout.blindbox_item, data) {

    /*
    *  -1--普通
    *  0--分解
    *  1--下单
    *  2--修仙分
    *  3--兑换晶石
    *  4--兑换转移券*/
    private var type = -1

    fun setType(type: Int) {
        this.type = type
    }

    override fun convert(helper: BaseViewHolder, item: BlindBoxCabinet) {
        // Types 0 and 2 show recoverMoney, types 1 and -1 (and any unlisted value) show orderMoney
        // with a ¥ prefix, type 3 shows recoverDiamond as a double, and type 4 shows remark
        // unchanged; all except type 4 pass through removeZero.
        helper.setText(R.id.blindbox_item_price, when (type) {
            0, 2 -> removeZero(item.recoverMoney.toString())
            1 -> removeZero("¥${item.orderMoney}")
            3 -> removeZero(item.recoverDiamond.toDouble().toString())
            4 -> item.remark
            else -> removeZero("¥${item.orderMoney}")
        })
            .setGone(R.id.blindbox_item_diamond, type == 0 || type == 2 || type == 3)
            .setImageResource(R.id.blindbox_item_diamond, if (type == 3) R.mipmap.ic_crystal else R.mipmap.ic_diamond)
            .setGone(R.id.shade, type == 1 && item.state == 132)
            .setGone(R.id.blindbox_item_price_layout, type != 1)
            .setText(R.id.blindbox_item_type, item.targetName)
            .setText(R.id.blindbox_item_name, item.skuProperties)
            .setBackgroundRes(R.id.blindbox_item_type, when (item.childType) {
                // childType 4 and 5 share a background, 10 and 11 each have their own, and every
                // other value uses the default shape.
                4, 5 -> R.drawable.shape_c_ffcef_15_1
                10 -> R.drawable.shape_c_eb80f7_15_1
                11 -> R.drawable.shape_c_88d4bc_15_1
                else -> R.drawable.shape_c_e99c7b_15_1
            })
            .setGone(R.id.blindbox_item_checkbox, type != -1 && type != 2 && type != 4)
            .setImageResource(R.id.blindbox_item_checkbox, if (item.isSelect) R.mipmap.ic_sel_pre_yellow else R.mipmap.ic_sel_nor)
        // Setting isSelected on the root lets selector drawables in the layout reflect the item's
        // selection.
        helper.getView<View>(R.id.blindbox_item_root).isSelected = item.isSelect

        GlideArms.with(mContext)
            .load(item.coverPic)
            .apply(
                RequestOptions()
                    .override(dp2px(98))
                    .transform(CenterCrop(), RoundedCorners(dp2px(8)))
            )
            .into(helper.getView(R.id.blindbox_item_image))
    }
}
