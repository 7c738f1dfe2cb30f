/*
 * Drives a SKU picker in which each value has a prime and each SKU's code is the product of its
 * values' primes, so a set of values fits a SKU exactly when their product divides that code. Each
 * bind rebuilds a group's chips and greys those that fit no SKU together with the other groups'
 * choices. Each click updates selected, rebinds every row and reports the full code, or -1.
 */
package com.dralania.mokeng.app.utils.sku

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The SKU picker: one row per property group (type[i] with its values props[i]). Every value has
 * a prime (dictionary), and each SKU on sale is the product of the primes of its values
 * (resultData). A value can be chosen only if some SKU contains it together with the values
 * chosen in the other groups. Once every group has a value, the listener gets the product (the
 * SKU's code); otherwise -1.
 */
class FlexDataAdapter(private val context: Context) : RecyclerView.Adapter<FlexDataAdapter.ViewHolder>() {
    private var resultData: List<Long> = emptyList()
    private var props: List<List<String>> = emptyList()
    private var dictionary: Map<String, Long> = emptyMap()
    private var types: List<String> = emptyList()
    /**
     * One slot per group, null while nothing is chosen there; setData resizes and clears it.
     */
    private var selected = arrayOfNulls<String>(0)
    /**
     * When false, clicks are ignored and the choices set by setDefaultCheck stay.
     */
    private var changeable = true
    private var listener: OnSkuSelectListener? = null

    interface OnSkuSelectListener {
        fun resultSku(l: Long?)
    }

    fun setOnSkuSelectListener(listener: OnSkuSelectListener) {
        this.listener = listener
    }

    /** The codes of the SKUs that can be bought. */
    fun setResultData(resultData: List<Long>) {
        // Rebinding makes every chip recheck itself against the new codes.
        this.resultData = resultData
        notifyDataSetChanged()
    }

    fun setData(props: List<List<String>>, dictionary: Map<String, Long>, type: List<String>) {
        this.props = props
        this.dictionary = dictionary
        this.types = type
        selected = arrayOfNulls(props.size)
        notifyDataSetChanged()
    }

    /**
     * Chooses the values of the SKU with this code; with changeable false the choice stays fixed.
     */
    fun setDefaultCheck(code: Long, changeable: Boolean) {
        this.changeable = changeable
        for (i in props.indices) {
            // A value belongs to the SKU when its prime divides code. With red=2, blue=3, S=5 and
            // M=7, code 10 selects red and S. A group with no dividing value gets null, and the
            // listener is not told.
            selected[i] = props[i].firstOrNull { value -> primeOf(value).let { it > 0 && code % it == 0L } }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = props.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(Color.parseColor("#333333"))
        }
        row.addView(title)
        val values = WrapLayout(context, dp(10))
        row.addView(values, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(10)
        })
        return ViewHolder(row, title, values)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = types.getOrNull(position) ?: ""
        holder.values.removeAllViews()
        for (value in props[position]) {
            val chosen = selected.getOrNull(position) == value
            // A chosen chip is always enabled, so it can be clicked again to clear it.
            val enabled = chosen || isAvailable(position, value)
            holder.values.addView(chip(value, chosen, enabled).apply {
                setOnClickListener { onValueClick(position, value, enabled) }
            })
        }
    }

    private fun onValueClick(group: Int, value: String, enabled: Boolean) {
        if (!changeable || !enabled) return
        // Clicking the chosen value clears its group. Every row is rebound because availability in
        // all groups depends on this choice.
        selected[group] = if (selected[group] == value) null else value
        notifyDataSetChanged()
        // Reports -1 while any group is empty; codeOf also yields -1 when a chosen value has no
        // prime.
        listener?.resultSku(if (selected.all { it != null }) codeOf(selected.filterNotNull()) else -1L)
    }

    /** Whether some SKU has value together with the values chosen in the other groups. */
    private fun isAvailable(group: Int, value: String): Boolean {
        // This group's own choice is left out, so its other values are tested as replacements.
        val others = selected.filterIndexed { i, v -> i != group && v != null }.filterNotNull()
        val code = codeOf(others + value)
        // With red chosen and SKUs 10 (red-S) and 21 (blue-M), S gives 10 and fits, while M gives
        // 14, which divides neither code, so M is greyed. A value with no prime gives -1 and is
        // never available.
        return code > 0 && resultData.any { it % code == 0L }
    }

    private fun codeOf(values: List<String>): Long {
        // An empty list yields 1, which divides every code.
        var code = 1L
        for (v in values) {
            val prime = primeOf(v)
            if (prime <= 0) return -1
            code *= prime
        }
        return code
    }

    private fun primeOf(value: String): Long = dictionary[value] ?: -1L

    /**
     * Three text colours mark chosen, available and unavailable values; only the chosen chip gets
     * a tinted fill and a border in its text colour.
     */
    private fun chip(text: String, chosen: Boolean, enabled: Boolean): TextView = TextView(context).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setPadding(dp(14), dp(6), dp(14), dp(6))
        val color = when {
            chosen -> Color.parseColor("#DD1A1A")
            enabled -> Color.parseColor("#333333")
            else -> Color.parseColor("#C5C5C5")
        }
        setTextColor(color)
        background = GradientDrawable().apply {
            cornerRadius = dp(4).toFloat()
            setColor(if (chosen) Color.parseColor("#FDECEC") else Color.parseColor("#F5F5F5"))
            setStroke(dp(1), if (chosen) color else Color.TRANSPARENT)
        }
    }

    /**
     * Converts dp to pixels, rounding to nearest: 10 dp at density 2.75 gives 28.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()

    class ViewHolder(view: View, val title: TextView, val values: ViewGroup) : RecyclerView.ViewHolder(view)

    /** Lays its children out in rows that wrap, spacing apart. */
    private class WrapLayout(context: Context, private val spacing: Int) : ViewGroup(context) {
        // Starts a new row when a child would pass the width, unless it is the row's first child.
        // x carries the spacing after each child, so with width 100, spacing 10 and 40-wide chips,
        // two fit per row (at 0-40 and 50-90) and the third wraps.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            var x = 0
            var y = 0
            var rowHeight = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                if (x > 0 && x + child.measuredWidth > maxWidth) {
                    x = 0
                    y += rowHeight + spacing
                    rowHeight = 0
                }
                x += child.measuredWidth + spacing
                rowHeight = maxOf(rowHeight, child.measuredHeight)
            }
            // Takes the full given width; the height is the rows plus the gaps between them.
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
            )
        }

        // Repeats the measuring walk with the same wrap rule, so children land where they were
        // measured.
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val maxWidth = r - l - paddingLeft - paddingRight
            var x = 0
            var y = 0
            var rowHeight = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (x > 0 && x + child.measuredWidth > maxWidth) {
                    x = 0
                    y += rowHeight + spacing
                    rowHeight = 0
                }
                child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
                x += child.measuredWidth + spacing
                rowHeight = maxOf(rowHeight, child.measuredHeight)
            }
        }
    }
}
