/*
 * Builds the whole dialog in code in onCreate: a bold title, a scrolling body with the rule text,
 * and a full-width button that dismisses it, all inside a white panel with 12 dp corners. The
 * window gets a transparent background so the corners show. Its width is 85% of the screen, for
 * example 918 px on a 1080 px screen, and its height follows the content.
 */
package com.dralania.mokeng.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Shows the rules of an activity (the share reward rule, which may hold simple HTML) with a button to close.
 */
class ActivityRuleDialog(context: Context, private val rule: String?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        // Converts dp to pixels, dropping any fraction; at density 3, dp(42) is 126.
        fun dp(v: Int) = (v * density).toInt()

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(16))
            background = GradientDrawable().apply {
                cornerRadius = dp(12).toFloat()
                setColor(Color.WHITE)
            }
            addView(TextView(context).apply {
                text = "活动规则"
                textSize = 17f
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#111111"))
                paint.isFakeBoldText = true
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Below the title come the rule body with a 12 dp top margin and then the 42 dp button
            // with a 16 dp top margin, stacked in that order.
            addView(ScrollView(context).apply {
                addView(TextView(context).apply {
                    textSize = 14f
                    setTextColor(Color.parseColor("#333333"))
                    setLineSpacing(dp(4).toFloat(), 1f)
                    // A null or blank rule shows a fixed placeholder. Otherwise line breaks become
                    // <br/> tags first, because HTML parsing would fold plain newlines into
                    // spaces.
                    text = if (rule.isNullOrBlank()) "暂无规则" else Html.fromHtml(rule.replace("\n", "<br/>"))
                })
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { topMargin = dp(12) })
            addView(TextView(context).apply {
                text = "我知道了"
                textSize = 15f
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                background = GradientDrawable().apply {
                    cornerRadius = dp(6).toFloat()
                    setColor(Color.parseColor("#FF4D4F"))
                }
                // The button only dismisses the dialog; nothing is reported back to the caller.
                setOnClickListener { dismiss() }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(42)).apply { topMargin = dp(16) })
        }
        setContentView(root)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((context.resources.displayMetrics.widthPixels * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
