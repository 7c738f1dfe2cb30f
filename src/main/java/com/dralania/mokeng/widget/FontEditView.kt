/*
 * An edit text that loads its typeface from a bundled font asset each time an instance is built,
 * with JvmOverloads supplying the usual view constructors for layout inflation.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

open class FontEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        val typeface = Typeface.createFromAsset(context.assets, "fonts/alibaba-puhuiti-heavy.ttf")
        setTypeface(typeface)
    }

}
