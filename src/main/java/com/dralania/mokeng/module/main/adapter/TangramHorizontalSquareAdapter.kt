/*
 * Binds each TangramHorizontalSquare item into the square row layout. The name goes to one text
 * view, and the presentPrice passed through CommonUtils.changTVsize goes to the price view. The
 * cover picture is loaded with Glide into the image view. No state is kept between rows, and
 * BaseQuickAdapter calls convert once for each bound position.
 */
package com.dralania.mokeng.module.main.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.TangramHorizontalSquare
import com.dralania.mokeng.app.utils.CommonUtils

class TangramHorizontalSquareAdapter(data: MutableList<TangramHorizontalSquare>) :
    BaseQuickAdapter<TangramHorizontalSquare, BaseViewHolder>(R.layout.tangram_horizontal_square_item, data) {

    override fun convert(helper: BaseViewHolder, item: TangramHorizontalSquare) {
        helper.setText(R.id.tangram_square_text, item.name)
            .setText(R.id.tangram_square_price, CommonUtils.changTVsize(item.presentPrice))
        // The decode is sized with dp2px(96). CenterCrop runs before RoundedCorners, so the
        // corners are rounded on the already cropped square rather than on the full bitmap.
        GlideArms.with(mContext)
            .load(item.coverPic)
            .apply(RequestOptions()
                .override(com.dralania.mokeng.app.dp2px(96))
                .transform(CenterCrop(), RoundedCorners(com.dralania.mokeng.app.dp2px(8))))
            .into(helper.getView<ImageView>(R.id.tangram_square_image))
    }

}
