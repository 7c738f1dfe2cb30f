/*
 * Binds each subject to a full-width list card showing its name and an image loaded at 343 by 220
 * dp. It uses the subject_history ids, so subject_item must define views with those ids.
 */
package com.dralania.mokeng.module.newversion.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.Subject
import com.dralania.mokeng.app.dp2px

class SubjectListAdapter(data: MutableList<Subject>) :
    BaseQuickAdapter<Subject, BaseViewHolder>(R.layout.subject_item, data) {
    override fun convert(helper: BaseViewHolder, item: Subject) {
        helper.setText(R.id.subject_history_item_text, item.name)
        GlideArms.with(mContext)
            .load(item.imgUrl)
            .override(dp2px(343), dp2px(220))
            .into(helper.getView<ImageView>(R.id.subject_history_item_image))
    }
}
