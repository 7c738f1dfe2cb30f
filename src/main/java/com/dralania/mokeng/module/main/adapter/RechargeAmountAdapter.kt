/*
 * Binds RechargeAmount options into recharge_item cells, showing the amount twice and marking the
 * root selected from item.check. One option is recognised when its money field equals the
 * localised "custom" string, and that option is styled differently.
 */
package com.dralania.mokeng.module.main.adapter

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.RechargeAmount
import com.dralania.mokeng.app.removeZero

class RechargeAmountAdapter(data: MutableList<RechargeAmount>) : BaseQuickAdapter<RechargeAmount, BaseViewHolder>(R.layout.recharge_item, data) {
    override fun convert(helper: BaseViewHolder, item: RechargeAmount) {
        helper.setText(R.id.recharge_item_money, item.money.removeZero())
        helper.setText(R.id.recharge_item_money_bottom, "${item.money.removeZero()}钻石")
        helper.getView<View>(R.id.recharge_item_root).isSelected = item.check
        // The tips view is visible only for the custom option, because setGone with true shows the
        // view.
        helper.setGone(R.id.recharge_item_money_tips, mContext.getString(R.string.custom) == item.money)
        // The custom label uses 16dp text; numeric amounts use 28dp.
        helper.getView<TextView>(R.id.recharge_item_money).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (mContext.getString(R.string.custom) == item.money) 16F else 28F)
    }
}
