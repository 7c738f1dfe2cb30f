/*
 * Creates the top-anchored sort popup for the lucky list. It fills a grid with six sort options,
 * each tagged with the key "sort" and a code string. On dismissal it clears the sort bar
 * background and rotates the arrow back. The activity is passed both as the context and as the
 * grid's second argument.
 */
package com.dralania.mokeng.module.newversion

import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.LinearLayout
import com.dralania.mokeng.R
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupFromTopGrid1
import razerdp.basepopup.BasePopupWindow

internal class MKLuckyListSortPopupFactory(private val luckyList: MKLuckyListActivity):
        Function0<PopupFromTopGrid1> {
    override fun invoke(): PopupFromTopGrid1 {
        val grid = PopupFromTopGrid1(luckyList.activity, luckyList)
        val list : MutableList<PopupBean> = ArrayList()
        list.add(PopupBean(luckyList.getString(R.string.complex_sorting),"sort", "0"))
        list.add(PopupBean(luckyList.getString(R.string.recent_heat),"sort", "1"))
        list.add(PopupBean(luckyList.getString(R.string.price_from_high_to_low),"sort", "3"))
        list.add(PopupBean(luckyList.getString(R.string.price_from_low_to_high),"sort", "4"))
        // This is the only option built with the extra true argument.
        list.add(PopupBean(luckyList.getString(R.string.latest_release),"sort", "5", true))
        list.add(PopupBean(luckyList.getString(R.string.earliest_release),"sort", "6"))
        grid.setData(list)
        grid.onDismissListener = object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {}

            override fun onBeforeDismiss(): Boolean {
                // Colour 0 is fully transparent in ARGB, so this removes the container's
                // background.
                luckyList.findViewById<LinearLayout>(R.id.moli_sort_layout_container).setBackgroundColor(0)
                // Animates the arrow from 180 to 0 degrees over 300 ms. The inherited result is
                // returned at once, so the dismissal does not wait for the animation to finish.
                val animatorFloat = ValueAnimator.ofFloat(180f, 0f)
                animatorFloat.duration = 300
                animatorFloat.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Float
                    luckyList.findViewById<ImageView>(R.id.moli_sort_image).rotation = value
                }
                animatorFloat.start()
                return super.onBeforeDismiss()
            }
        }
        return grid
    }
}
