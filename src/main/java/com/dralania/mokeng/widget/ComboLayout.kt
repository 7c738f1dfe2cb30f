package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A draw button that counts quick taps into one combo. Each tap reports [ComboListener.click]; once the taps stop
 * for [COMBO_GAP] ms the combo ends and [ComboListener.comboOver] gets the button's type and the tap count.
 *
 * The type is the draw count of one tap: the view's numeric tag if it has one, otherwise its id name, where
 * `lucky_btn_one`, `lucky_btn_two` and `lucky_btn_three` stand for 1, 10 and 100.
 */
class ComboLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    interface ComboListener {
        fun click(type: Int)
        fun comboOver(type: Int, comboCount: Int)
    }

    private var listener: ComboListener? = null
    private var comboCount = 0
    private val label: TextView
    private val counter: TextView
    private val finishCombo = Runnable { finish() }

    private val type: Int by lazy {
        (tag as? String)?.toIntOrNull() ?: when {
            id == NO_ID -> 1
            else -> when (runCatching { resources.getResourceEntryName(id) }.getOrNull()?.substringAfterLast('_')) {
                "two" -> 10
                "three" -> 100
                else -> 1
            }
        }
    }

    init {
        isClickable = true
        background = GradientDrawable().apply {
            cornerRadius = 12 * resources.displayMetrics.density
            setColor(Color.parseColor("#FF4D4F"))
        }
        label = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 16f
            gravity = Gravity.CENTER
        }
        counter = TextView(context).apply {
            setTextColor(Color.parseColor("#FFE58F"))
            textSize = 12f
            visibility = GONE
        }
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(counter, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END).apply {
            val m = (4 * resources.displayMetrics.density).toInt()
            setMargins(m, m, m, m)
        })
        setOnClickListener { tap() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        label.text = "抽${type}次"
    }

    fun setComboListener(listener: ComboListener?) {
        this.listener = listener
    }

    /**
     * Ends this button's combo now: taps already made are still reported through comboOver, so switching to
     * another button never drops a draw the user asked for.
     */
    fun reset() {
        removeCallbacks(finishCombo)
        finish()
    }

    private fun tap() {
        comboCount++
        counter.text = "x$comboCount"
        counter.visibility = VISIBLE
        listener?.click(type)
        removeCallbacks(finishCombo)
        postDelayed(finishCombo, COMBO_GAP)
    }

    private fun finish() {
        val count = comboCount
        comboCount = 0
        counter.visibility = GONE
        if (count > 0) listener?.comboOver(type, count)
    }

    /**
     * A combo still open when the dialog closes is reported at once, like [reset].
     */
    override fun onDetachedFromWindow() {
        reset()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COMBO_GAP = 1000L
    }
}
