/*
 * Animates only the height of the given view, writing each interpolated height into that view's
 * own layout params and returning them.
 */
package com.dralania.mokeng.app.utils

import android.animation.TypeEvaluator
import android.view.View
import android.view.ViewGroup

class HeightEvaluator(private val layoutFunction: View) : TypeEvaluator<ViewGroup.LayoutParams> {

    override fun evaluate(fraction: Float, startValue: ViewGroup.LayoutParams, endValue: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // With a start of 100, an end of 300 and a fraction of 0.25, the height becomes 100 + 0.25
        // × 200 = 150.
        layoutFunction.layoutParams.height = (startValue.height + (fraction * (endValue.height - startValue.height))).toInt()
        return layoutFunction.layoutParams
    }
}
