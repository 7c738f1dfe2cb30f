package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView in the app's heavy number font (assets/fonts/alibaba-puhuiti-heavy.ttf, the face FontEditView uses),
 * used for prices, counts and titles.
 */
class FontTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        typeface = heavyTypeface(context)
    }
}

private var heavy: Typeface? = null

/**
 * The heavy font, loaded from assets once per process. When the asset is missing the system bold face stands in,
 * so a view never fails to inflate over the font.
 */
internal fun heavyTypeface(context: Context): Typeface {
    heavy?.let { return it }
    val face = try {
        Typeface.createFromAsset(context.assets, "fonts/alibaba-puhuiti-heavy.ttf")
    } catch (e: RuntimeException) {
        Typeface.DEFAULT_BOLD
    }
    heavy = face
    return face
}
