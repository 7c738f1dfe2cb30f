/*
 * Animates only a view's width, linearly, by writing into that view's own LayoutParams and
 * returning that same object; for example, 100 to 300 at fraction 0.25 gives 150.
 */
package com.dralania.mokeng.app.utils

import android.animation.TypeEvaluator
import android.view.View
import android.view.ViewGroup

class WidthEvaluator(private val layoutFunction: View) : TypeEvaluator<ViewGroup.LayoutParams> {
    override fun evaluate(fraction: Float, startValue: ViewGroup.LayoutParams, endValue: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        val layoutParams = layoutFunction.layoutParams
        layoutParams.width = (startValue.width + fraction * (endValue.width - startValue.width)).toInt()
        return layoutParams
    }
}
