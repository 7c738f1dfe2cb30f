/*
 * Renders one wish level tab per LuckTypeSingle. Each tab has an indicator that shows only for the
 * selected item, a letter grade mapped from the numeric sort, and a matching text color that is
 * applied to both the grade and the wish_item_shang label.
 */
package com.dralania.mokeng.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.LuckTypeSingle

class WishLevelAdapter(data: MutableList<LuckTypeSingle>) :
    BaseQuickAdapter<LuckTypeSingle, BaseViewHolder>(R.layout.wish_item_level, data) {
    override fun convert(helper: BaseViewHolder, item: LuckTypeSingle) {

        // setVisible toggles between VISIBLE and INVISIBLE, so the hidden indicator keeps its
        // space and tabs do not shift when the selection moves.
        helper.setVisible(R.id.wish_item_indicator, item.selected)

        // Sort maps to a label as follows: 13→D, 11→B, 10→A, 5→S and 4→SP. Any other value, for
        // example 12, falls through to C.
        helper.setText(
            R.id.wish_item_level, when (item.sort) {
                13 -> {
                    "D"
                }
                11 -> {
                    "B"
                }
                10 -> {
                    "A"
                }
                5 -> {
                    "S"
                }
                4 -> {
                    "SP"
                }
                else -> {
                    "C"
                }
            }
        )
            .setTextColor(
                R.id.wish_item_level,
                mContext.resources.getColor(
                    when (item.sort) {
                        // The colors follow the same sort codes: 4 and 5 share gold, 10 is purple
                        // and 11 is blue. Everything else, including the D and C grades, is white.
                        4, 5 -> R.color.moli_color_gold
                        10 -> R.color.moli_color_purple
                        11 -> R.color.moli_color_blue
                        else -> R.color.white
                    }
                )
            )
            .setTextColor(
                R.id.wish_item_shang, mContext.resources.getColor(
                    when (item.sort) {
                        // This repeats the mapping above for the second label, so change both
                        // blocks together to keep the grade and its label the same color.
                        4, 5 -> R.color.moli_color_gold
                        10 -> R.color.moli_color_purple
                        11 -> R.color.moli_color_blue
                        else -> R.color.white
                    }
                )
            )
    }
}
