/*
 * Binds each subject to a history tile showing its name and an image loaded at 165 by 106 dp. The
 * view ids are the same as those used by SubjectListAdapter, so both layouts must define them.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Subject
import com.dralania.mokeng.app.dp2px

class SubjectHistoryAdapter(data: MutableList<Subject>) :
    BaseQuickAdapter<Subject, BaseViewHolder>(R.layout.subject_history_item, data) {
    override fun convert(helper: BaseViewHolder, item: Subject) {
        helper.setText(R.id.subject_history_item_text, item.name)
        GlideArms.with(mContext)
            .load(item.imgUrl)
            .override(dp2px(165), dp2px(106))
            .into(helper.getView<ImageView>(R.id.subject_history_item_image))
    }
}
