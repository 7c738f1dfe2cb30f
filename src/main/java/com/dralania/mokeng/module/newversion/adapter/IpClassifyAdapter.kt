/*
 * Binds classification rows with a name and an icon loaded through Glide. An optional image size
 * set through setImageSize resizes the icon before loading, so it should be set before rows are
 * bound; rows already on screen keep their old size until they are rebound.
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
import com.dralania.mokeng.app.data.entity.TangramIconText
import com.dralania.mokeng.app.data.entity.newversion.IpClassify
import com.dralania.mokeng.app.dp2px

class IpClassifyAdapter(data: MutableList<IpClassify>) : BaseQuickAdapter<IpClassify, BaseViewHolder>(R.layout.product_item_proto_tab, data) {
	/**
	 * The sizes are in dp, and null leaves the icon's layout size untouched.
	 */
	private var imageSize: TangramIconText.ImageSize? = null
	override fun convert(helper: BaseViewHolder, item: IpClassify) {
		helper.setText(R.id.tangram_icontext_text, item.name)

		imageSize?.apply {
			// A zero or negative side skips resizing, so a width of 40 with a height of 0 keeps
			// whatever layout params the recycled view already has.
			if (width > 0 && height > 0) {
				val image = helper.getView<ImageView>(R.id.tangram_icontext_icon)
				val params = image.layoutParams
				params.width = dp2px(width)
				params.height = dp2px(height)
				image.layoutParams = params
			}
		}
		val resetOptions = RequestOptions()
				.transform(CenterCrop(), RoundedCorners(dp2px(8)))
		GlideArms.with(mContext).load(item.imgUrl).apply(resetOptions).into(helper.getView<ImageView>(R.id.tangram_icontext_icon))
	}

	fun setImageSize(imageSize: TangramIconText.ImageSize?) {
		this.imageSize = imageSize
	}
}
