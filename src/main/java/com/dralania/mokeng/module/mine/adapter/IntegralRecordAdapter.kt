/*
 * Binds point-history records to rows with a description, time and score.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ScoreRecord

class IntegralRecordAdapter(data: MutableList<ScoreRecord>) : BaseQuickAdapter<ScoreRecord, BaseViewHolder>(R.layout.mine_intgral_record_item, data) {

    override fun convert(helper: BaseViewHolder, item: ScoreRecord) {
        helper.setText(R.id.integral_name, item.des)
                .setText(R.id.integral_time, item.createTimeStr)
            .setText(R.id.integral_score, "" + item.score)
    }

}
