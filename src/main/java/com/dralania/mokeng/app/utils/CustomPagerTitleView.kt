/*
 * Only the typeface is switched, and it is switched after the base class has applied the selected
 * or normal colour. The colour handling therefore stays in SimplePagerTitleView.
 */
package com.dralania.mokeng.app.utils

import android.content.Context
import android.graphics.Typeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * A tab title in selectedColor and bold while selected, in normalColor otherwise.
 */
class CustomPagerTitleView(context: Context?) : SimplePagerTitleView(context) {
    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        typeface = Typeface.DEFAULT
    }
}
