/*
 * Binds hot-sell product rows with a name, a rank label, a price passed through
 * CommonUtils.changTVsize, and an avatar image loaded with Glide.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.HotSell
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.CommonUtils

class HotSellAdapter(data: MutableList<HotSell>) : BaseQuickAdapter<HotSell, BaseViewHolder>(
		R.layout.product_item_hotsell, data) {
	override fun convert(helper: BaseViewHolder, item: HotSell) {
		// The rank is prefixed with "No.", so a sort value of 3 shows as No.3.
		helper.setText(R.id.vip_center_hotsell_text, item.name)
				.setText(R.id.vip_center_hotsell_sort, "No." + item.sort)
				.setText(R.id.vip_center_hotsell_price, CommonUtils.changTVsize(item.price))
		// A new RequestOptions is built on every bind: a 96dp target size, a center crop, then 8dp
		// rounded corners.
		val resetOptions = RequestOptions()
				.override(dp2px(96))
				.transform(CenterCrop(), RoundedCorners(dp2px(8)))
		GlideArms.with(mContext).load(item.avatar).apply(resetOptions).into(helper.getView<ImageView>(R.id.vip_center_hotsell_image))
	}

}
