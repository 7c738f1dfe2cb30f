package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Amount input in the heavy number font, like FontEditView, but the font is loaded once and a missing asset falls
 * back to the system bold face.
 */
class FontEditView1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        typeface = heavyTypeface(context)
    }
}
