/*
 * Builds a text field with a live character counter. A FrameLayout holds an EditText that fills it
 * and a small TextView pinned to its bottom-right corner. A TextWatcher rewrites the counter as
 * "length/max" on every change. setMaxLength both installs a length filter on the EditText and
 * refreshes the counter. Every constructor funnels into init, which creates both children, so
 * getText, setText and setMaxLength depend on it having run.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.dralania.mokeng.R

class CusNumEditText : FrameLayout {
    private var mContext: Context? = null
    private var mEdText: EditText? = null
    private var mNumText: TextView? = null
    /**
     * This default limit is applied through setMaxLength during init.
     */
    private var maxLength = 100

    /**
     * Property initializers, including maxLength and watcher, run before each constructor body, so
     * init can already use them.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        this.mContext = context
        mEdText = EditText(context)
        var edParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setChildMargin(edParams)
        mEdText!!.layoutParams = edParams
        mEdText!!.background = null
        mEdText!!.hint = "圈子简介…"
        // Unit 1 is dip, so the text size follows screen density.
        mEdText!!.setTextSize(1, 13f)
        mEdText!!.setTextColor(context.resources.getColor(R.color.custom_black))
        mEdText!!.setPadding(15.dip2px(), 15.dip2px(), 15.dip2px(), 15.dip2px())
        mEdText!!.addTextChangedListener(watcher)
        mEdText!!.gravity = Gravity.LEFT
        // This runs before mNumText exists, so the safe call in setMaxLength skips the counter;
        // the counter text is set a few lines below.
        this.setMaxLength(maxLength)
        mNumText = TextView(context)
        edParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The counter sits in the bottom-right corner over the edit text.
        edParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
        setChildMargin(edParams)
        mNumText!!.layoutParams = edParams
        mNumText!!.setTextSize(1, 12f)
        mNumText!!.setTextColor(context.resources.getColor(R.color.red))
        mNumText!!.text = "0/" + maxLength
        // Children draw in the order they are added, so mNumText, added second, draws on top.
        this.addView(mEdText)
        this.addView(mNumText)
    }

    fun setMaxLength(len: Int) {
        this.maxLength = len
        // Replaces any existing filters with a single length filter, so input beyond len is cut
        // off.
        mEdText!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(this.maxLength))
        mNumText?.text = mEdText!!.text.length.toString() + "/" + this.maxLength
    }

    private val watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // s holds the full current text; 12 characters with a limit of 100 shows "12/100".
            mNumText!!.text = s.length.toString() + "/" + this@CusNumEditText.maxLength
        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    fun getText(): String {
        return mEdText!!.text.toString()
    }

    fun setText(content: String?) {
        mEdText!!.setText(content)
    }

    private fun setChildMargin(edParams: LayoutParams) {
        // Both children get a 5 dp margin on every side.
        edParams.leftMargin = 5.dip2px()
        edParams.topMargin = 5.dip2px()
        edParams.rightMargin = 5.dip2px()
        edParams.bottomMargin = 5.dip2px()
    }

    private fun Int.dip2px(): Int {
        val scale = mContext!!.resources.displayMetrics.density
        // Rounds to the nearest pixel: 15 dp at density 2.625 is 39.375, and adding 0.5 then
        // truncating gives 39.
        return (this * scale + 0.5f).toInt()
    }
}
