/*
 * Binds each UserPlaying entry into a cell that holds only its cover image, loaded by Glide with a
 * square 126-dp2px override; there is no text or click handling.
 */
package com.dralania.mokeng.module.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.UserPlaying
import com.dralania.mokeng.app.dp2px

class TangramHorizontalRectangle2Adapter(data: MutableList<UserPlaying>) : BaseQuickAdapter<UserPlaying, BaseViewHolder>(R.layout.tangram_horizontal_rectangle_2_item, data) {
    override fun convert(helper: BaseViewHolder, item: UserPlaying) {
        GlideArms.with(mContext)
                .load(item.coverPic)
                .override(126.dp2px())
                .into(helper.getView<ImageView>(R.id.tangram_rectangle_image))
    }
}
