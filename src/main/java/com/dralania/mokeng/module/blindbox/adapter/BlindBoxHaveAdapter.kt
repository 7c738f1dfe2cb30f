/*
 * Shows the BlindBoxExist collection as a grid of images. An item with isGet equal to 1 loads in
 * full colour. Any other value loads the same URL through a black-and-white transform, so items
 * not yet obtained appear greyed out.
 */
package com.dralania.mokeng.module.blindbox.adapter

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxExist
import com.dralania.mokeng.app.utils.BlackWhiteTransformation

class BlindBoxHaveAdapter(data: List<BlindBoxExist>) :
        BaseQuickAdapter<BlindBoxExist, BaseViewHolder>(R.layout.blindbox_hava_item, data) {
    override fun convert(helper: BaseViewHolder, item: BlindBoxExist) {
        // Only the exact value 1 counts as obtained; 0, negatives and any other code all fall into
        // the greyscale branch.
        if(item.isGet == 1){             //1 已获取
            GlideArms.with(mContext)
                    .load(item.imgUrl)
                    .into(helper.getView(R.id.blindbox_detail_have_item_image))
        }else{
            GlideArms.with(mContext)
                    .load(item.imgUrl)
                    .apply(
                            RequestOptions().transform(BlackWhiteTransformation())
                    )
                    .into(helper.getView(R.id.blindbox_detail_have_item_image))
        }
    }
}
