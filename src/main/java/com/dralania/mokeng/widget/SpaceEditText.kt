package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Code input that shows a gap after every 4 characters. The gaps are only drawn: the text holds just what was
 * typed or scanned, so `text` can be sent as it is.
 */
class SpaceEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** Draws one character followed by a gap. */
    private class GapSpan(private val gap: Float) : ReplacementSpan() {
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            fm?.let { paint.getFontMetricsInt(it) }
            return (paint.measureText(text, start, end) + gap).toInt()
        }

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
        }
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                markGaps(s)
            }
        })
    }

    private fun markGaps(s: Editable) {
        s.getSpans(0, s.length, GapSpan::class.java).forEach { s.removeSpan(it) }
        val gap = textSize * 0.6f
        var i = GROUP - 1
        while (i < s.length - 1) {
            s.setSpan(GapSpan(gap), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            i += GROUP
        }
    }

    companion object {
        private const val GROUP = 4
    }
}
