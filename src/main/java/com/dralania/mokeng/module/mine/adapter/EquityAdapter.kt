/*
 * Binds each VIP equity entry of a score info to one list row. It shows the entry's name as text
 * and loads its image URL into the row's icon with Glide, center-cropped so the image fills the
 * view.
 */
package com.dralania.mokeng.module.mine.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ScoreInfo

class EquityAdapter(data: MutableList<ScoreInfo.VipEquityArrEntity>) : BaseQuickAdapter<ScoreInfo.VipEquityArrEntity, BaseViewHolder>(R.layout.mine_activity_integral_item, data) {

    override fun convert(helper: BaseViewHolder, item: ScoreInfo.VipEquityArrEntity) {
        helper.setText(R.id.equity_text, item.name)
        GlideArms.with(mContext).load(item.imgUrl).centerCrop().into(helper.getView<ImageView>(R.id.equity_image))
    }

}
