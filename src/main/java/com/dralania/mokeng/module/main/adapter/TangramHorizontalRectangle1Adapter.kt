/*
 * Binds Subject entries into a strip of image cards with captions. The last card also shows
 * more_layout, with a click hook, so it acts as an entry point.
 */
package com.dralania.mokeng.module.main.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Subject
import com.dralania.mokeng.app.dp2px

class TangramHorizontalRectangle1Adapter(data: MutableList<Subject>) : BaseQuickAdapter<Subject, BaseViewHolder>(R.layout.tangram_horizontal_rectangle_1_item, data) {
    override fun convert(helper: BaseViewHolder, item: Subject) {
        helper.setText(R.id.tangram_rectangle_text, item.name)
        GlideArms.with(mContext)
                .load(item.imgUrl)
                .override(202.dp2px(),130.dp2px())
                .into(helper.getView<ImageView>(R.id.tangram_rectangle_image))
        // Only the final position shows more_layout and registers it for child clicks. Every other
        // row hides it explicitly, because holders are recycled and could otherwise keep it
        // visible.
        if (helper.adapterPosition == itemCount - 1){
            helper.setGone(com.zalrevel.oqwj.R.id.more_layout,true)
            helper.addOnClickListener(com.zalrevel.oqwj.R.id.more_layout)
            val moreLayout = helper.getView<View>(com.zalrevel.oqwj.R.id.more_layout)
            //设置修改后的高度
            val layoutParams = moreLayout.layoutParams
            // The height is set to 138 dp2px, and the params are assigned back so the view asks
            // for a new layout.
            layoutParams.height = 138.dp2px()
            moreLayout.layoutParams = layoutParams
        }else helper.setGone(com.zalrevel.oqwj.R.id.more_layout,false)
    }
}
