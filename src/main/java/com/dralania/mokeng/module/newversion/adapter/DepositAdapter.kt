/*
 * Binds deposit rows: the product name as text and the cover picture loaded through Glide into the
 * row's image view.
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
import com.dralania.mokeng.app.data.entity.newversion.Deposit
import com.dralania.mokeng.app.dp2px

class DepositAdapter(data: MutableList<Deposit>) : BaseQuickAdapter<Deposit, BaseViewHolder>(
		R.layout.deposit_item, data) {
	override fun convert(helper: BaseViewHolder, item: Deposit) {
		helper.setText(R.id.deposit_text, item.pName)
		// Glide is asked for a 96dp target, center-cropped and then given 8dp rounded corners, so
		// the corners sit on the cropped frame.
		val resetOptions = RequestOptions()
				.override(dp2px(96))
				.transform(CenterCrop(), RoundedCorners(dp2px(8)))
		GlideArms.with(mContext).load(item.coverPic).apply(resetOptions).into(helper.getView<ImageView>(R.id.deposit_image))
	}

}
