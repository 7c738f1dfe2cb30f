/*
 * Builds a fixed-size dialog in code: a title, a scrolling message whose two document titles are
 * tappable links, and two equal buttons. Each link navigates through an ARouter route, carrying
 * the document's address. Each button goes through choose, which closes the dialog and then hands
 * the choice to the listener. Only outside touches are ignored: the back key can still cancel the
 * dialog, and cancelling that way calls no listener.
 */
package com.dralania.mokeng.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter

/**
 * First-start dialog with the user agreement and privacy policy. Both titles open the full text on the web page;
 * the listener gets true for 同意 (agree) and false for 不同意 (decline). The dialog closes after either button.
 */
class AgreementDialog(context: Context) : Dialog(context) {

    private var listener: ((Boolean) -> Unit)? = null

    fun setOnClickListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        val density = context.resources.displayMetrics.density
        fun dp(v: Int) = (v * density).toInt()

        val message = TextView(context).apply {
            textSize = 14f
            setTextColor(Color.parseColor("#333333"))
            setLineSpacing(dp(4).toFloat(), 1f)
            text = SpannableStringBuilder().apply {
                append("欢迎使用本应用！我们依据相关法律制定了")
                link(this, "《用户协议》", USER_AGREEMENT_URL)
                append("和")
                link(this, "《隐私政策》", PRIVACY_POLICY_URL)
                append("，请您在使用前仔细阅读并充分理解。\n\n")
                append("1. 为向您提供交易、下单、支付、物流及售后等服务，我们会收集和使用必要的个人信息，如手机号、收货地址和设备信息。\n")
                append("2. 在您使用拍照、上传图片、定位等功能时，我们会在征得您的同意后申请相机、存储、位置等权限，您可以拒绝或随时在系统设置中关闭。\n")
                append("3. 未经您的同意，我们不会将您的个人信息提供给第三方；您可以查询、更正、删除您的个人信息，也可以注销账号。\n\n")
                append("点击“同意”即表示您已阅读并同意上述协议；点击“不同意”将退出应用。")
            }
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
            // links would not respond. The transparent highlight avoids a coloured block over a
            // link while it is pressed.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(16))
            background = GradientDrawable().apply {
                cornerRadius = dp(12).toFloat()
                setColor(Color.WHITE)
            }
            addView(TextView(context).apply {
                text = "用户协议和隐私政策"
                textSize = 17f
                setTextColor(Color.parseColor("#111111"))
                gravity = Gravity.CENTER
                paint.isFakeBoldText = true
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // A height of 0 with weight 1 lets the message take whatever height the fixed window
            // leaves after the title and the button row. This keeps the buttons in view however
            // long the text is.
            addView(ScrollView(context).apply { addView(message) },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f).apply { topMargin = dp(12) })
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(button("不同意", Color.parseColor("#666666"), Color.parseColor("#F2F2F2"), dp(6)) { choose(false) },
                        LinearLayout.LayoutParams(0, dp(42), 1f).apply { marginEnd = dp(12) })
                addView(button("同意", Color.WHITE, Color.parseColor("#FF4D4F"), dp(6)) { choose(true) },
                        LinearLayout.LayoutParams(0, dp(42), 1f))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(16) })
        }
        setContentView(root)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = context.resources.displayMetrics
            // The window is fixed at 85% of the screen width and 60% of its height, for example
            // 918 × 1392 px on a 1080 × 2320 screen.
            setLayout((metrics.widthPixels * 0.85f).toInt(), (metrics.heightPixels * 0.6f).toInt())
        }
    }

    private fun choose(agree: Boolean) {
        // The dialog is dismissed before the listener runs, so whatever the listener does happens
        // with the dialog already closed. With no listener set, a button only closes it.
        dismiss()
        listener?.invoke(agree)
    }

    private fun button(label: String, textColor: Int, fill: Int, radius: Int, onClick: () -> Unit) = TextView(context).apply {
        text = label
        textSize = 15f
        gravity = Gravity.CENTER
        setTextColor(textColor)
        background = GradientDrawable().apply {
            cornerRadius = radius.toFloat()
            setColor(fill)
        }
        setOnClickListener { onClick() }
    }

    private fun link(builder: SpannableStringBuilder, label: String, url: String) {
        // The span covers exactly the label just appended, from the old length to the new one.
        // EXCLUSIVE_EXCLUSIVE keeps it from growing over text appended after it.
        val start = builder.length
        builder.append(label)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Navigates to the "/PAGE/base/web" route, passing the document address as the
                // KEY_URL string extra.
                ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", url).navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Sets the link colour and removes the underline that ClickableSpan would
                // otherwise draw.
                ds.color = Color.parseColor("#3F7CE6")
                ds.isUnderlineText = false
            }
        }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        // The pages SettingActivity opens for the same two documents.
        private const val USER_AGREEMENT_URL = "https://mall.example/agreements/userAgreement.html"
        private const val PRIVACY_POLICY_URL = "https://mall.example/agreements/agreement.html"
    }
}
