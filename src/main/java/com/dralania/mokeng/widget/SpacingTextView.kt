package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView with extra space between its characters. spacing is in pixels and is applied as the
 * letterSpacing (in ems) of the text size at the time it is set.
 */
class SpacingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {

    var spacing: Float = 0f
        set(value) {
            field = value
            letterSpacing = value / textSize
        }
}
