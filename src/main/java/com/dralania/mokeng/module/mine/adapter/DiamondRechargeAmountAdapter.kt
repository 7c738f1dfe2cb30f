/*
 * Binds each RechargeAmount to a selectable tile, mapping check onto the root's selected state.
 */
package com.dralania.mokeng.module.mine.adapter

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.RechargeAmount

class DiamondRechargeAmountAdapter(data: MutableList<RechargeAmount>) : BaseQuickAdapter<RechargeAmount, BaseViewHolder>(R.layout.diamond_recharge_item, data) {

    override fun convert(helper: BaseViewHolder, item: RechargeAmount) {
        with(helper) {
            with(item) {
                setText(R.id.recharge_item_money, removeZero(money))
                val view = getView<View>(R.id.recharge_item_root)
                view.isSelected = check
                setText(R.id.recharge_item_tips, name)
                // A money value equal to the localized custom string marks the custom tile. That
                // tile hides both tip views and its money text drops from 28dp to 16dp, while
                // every other tile shows the tips at 28dp.
                setGone(R.id.recharge_item_tips, mContext.getString(R.string.custom) != money)
                setGone(R.id.recharge_item_money_tips, mContext.getString(R.string.custom) != money)
                getView<TextView>(R.id.recharge_item_money).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (mContext.getString(R.string.custom) == money) 16f else 28f)
            }
        }
    }

}
