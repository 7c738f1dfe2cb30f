/*
 * Shows LuckInfo items as an endless looping strip: the item count reports Int.MAX_VALUE and both
 * getItem and getItemViewType fold the adapter position back into the real data with a modulo.
 * Each row is bound with the item name and a 40dp center-cropped cover image, and it is marked
 * selected when its adapter position matches selectedPosition.
 */
package com.dralania.mokeng.module.lucky

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.LuckInfo

/**
 * 描述 : 首页顶部循环滚动的商品列表
 */
class HomeTopAdapter(data: List<LuckInfo>) : BaseQuickAdapter<LuckInfo, BaseViewHolder>(R.layout.item_home_top, data) {
  /**
   * Holds a raw adapter position, not a data index, so only one of the repeated copies is
   * highlighted; rows pick it up only when they are bound again.
   */
  var selectedPosition = 0
  override fun convert(helper: BaseViewHolder, item: LuckInfo) {
    helper.setText(R.id.name, item.name)
    helper.getView<View>(com.zalrevel.oqwj.R.id.root).isSelected = selectedPosition == helper.adapterPosition
    helper.getView<View>(R.id.name).isSelected = selectedPosition == helper.adapterPosition
    GlideArms.with(mContext).load(item.coverPic).override(40.dp2px()).centerCrop().into(helper.getView<ImageView>(R.id.image))
  }

  /**
   * With 5 items, position 12 maps to index 12 % 5 = 2.
   */
  override fun getItem(position: Int): LuckInfo = data[position % data.size]
  override fun getItemViewType(position: Int): Int {
    // Header views count toward the wrap size, and a size of zero is replaced by 1 so the modulo
    // never divides by zero.
    val size = data.size + headerLayoutCount
    return super.getItemViewType(position % (if (size <= 0) 1 else size))
  }

  override fun getItemCount(): Int = Int.MAX_VALUE
}
