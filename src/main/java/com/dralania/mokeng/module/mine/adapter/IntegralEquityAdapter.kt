/*
 * Binds each equity entry to a row by setting its name, which is the only per-item content this
 * adapter changes.
 */
package com.dralania.mokeng.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.IntegralEquity

class IntegralEquityAdapter(data: MutableList<IntegralEquity>) : BaseQuickAdapter<IntegralEquity, BaseViewHolder>(R.layout.mine_activity_integral_item_equity, data) {

    override fun convert(helper: BaseViewHolder, item: IntegralEquity) {
        helper.setText(R.id.tv_equity, item.name)

    }

}
