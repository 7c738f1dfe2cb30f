/*
 * Binds each studio entry to a grid cell: its title goes into the name text, and Glide loads its
 * avatar into the picture view. Item clicks are handled by whichever listener the fragment sets.
 */
package com.dralania.mokeng.module.studio.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.StudioDetail

class MallStudioDetailAdapter(data: List<StudioDetail>) :
    BaseQuickAdapter<StudioDetail, BaseViewHolder>(R.layout.mall_studio_item_detail, data) {

    override fun convert(helper: BaseViewHolder, item: StudioDetail) {
        helper.setText(R.id.mall_studio_item_name, item.title)
        GlideArms.with(mContext)
            .load(item.avatar)
            .into(helper.getView<View>(R.id.mall_studio_item_pic) as ImageView)
    }

}
