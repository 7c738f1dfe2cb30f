package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose compound drawable is set at a given size in code.
 */
class DrawableTextView1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Puts [drawable] at [position] (0 left, 1 top, 2 right, 3 bottom) sized [width] x [height] px, keeping the
     * drawables at the other positions. A null drawable clears that position.
     */
    fun setDrawable(position: Int, drawable: Drawable?, width: Int, height: Int) {
        drawable?.setBounds(0, 0, width, height)
        val drawables = compoundDrawables
        if (position in 0..3) drawables[position] = drawable
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
