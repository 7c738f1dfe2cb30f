package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Reply input that can start with an "@user" mention. The mention is one coloured block: backspace inside it removes
 * it whole, [content] leaves it out and [userIdString] names the users it mentions.
 */
class MsgEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {

    private class AtSpan(val userId: String, val length: Int) : ForegroundColorSpan(Color.parseColor("#3F7CE6"))

    /**
     * Ids of the users still mentioned in the text, comma separated ("" when none).
     */
    val userIdString: String
        get() = atSpans().joinToString(",") { it.userId }

    /**
     * The text with its mentions; setting it replaces both (null empties the input).
     */
    var builder: SpannableStringBuilder?
        get() = text?.let { SpannableStringBuilder(it) }
        set(value) = setText(value)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // An edit that cut into a mention drops the rest of it.
            override fun afterTextChanged(s: Editable) {
                s.getSpans(0, s.length, AtSpan::class.java).forEach {
                    val start = s.getSpanStart(it)
                    val end = s.getSpanEnd(it)
                    if (end - start != it.length) {
                        s.removeSpan(it)
                        if (end > start) s.delete(start, end)
                    }
                }
            }
        })
    }

    /**
     * Inserts "[prefix]@[name] " at the cursor as one mention of [userId].
     */
    fun addAtSpan(prefix: String?, name: String?, userId: String) {
        val block = "${prefix ?: ""}@${name ?: ""} "
        val editable = text ?: return
        val at = selectionStart.coerceIn(0, editable.length)
        editable.insert(at, block)
        editable.setSpan(AtSpan(userId, block.length), at, at + block.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSelection(at + block.length)
    }

    /**
     * The typed text without the mentions, trimmed.
     */
    fun content(): String {
        val editable = text ?: return ""
        val sb = StringBuilder(editable.toString())
        atSpans().sortedByDescending { editable.getSpanStart(it) }.forEach {
            sb.delete(editable.getSpanStart(it), editable.getSpanEnd(it))
        }
        return sb.toString().trim()
    }

    /**
     * The cursor is kept out of a mention, so typing never lands inside one.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val editable = text ?: return
        if (selStart != selEnd) return
        editable.getSpans(selStart, selEnd, AtSpan::class.java).forEach {
            val start = editable.getSpanStart(it)
            val end = editable.getSpanEnd(it)
            if (selStart in (start + 1) until end) {
                setSelection(end)
                return
            }
        }
    }

    private fun atSpans(): List<AtSpan> {
        val editable = text ?: return emptyList()
        return editable.getSpans(0, editable.length, AtSpan::class.java).sortedBy { editable.getSpanStart(it) }
    }
}
