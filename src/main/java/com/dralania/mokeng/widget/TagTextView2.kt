/*
 * Draws a sequence of MKTab badges in front of a text. The tab labels are written ahead of the
 * content. Each label's character range is then replaced by an ImageSpan holding a bitmap of an
 * inflated tag layout, styled with that tab's text color and background resource. Span offsets are
 * the summed label lengths of earlier tabs, so the leading text must equal the labels in order.
 * The DEPOSIT tab's range also receives a clickable span that opens a message dialog.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dralania.mokeng.R
import com.dralania.mokeng.app.constant.MKTab
import com.dralania.mokeng.app.utils.InteractionUtils
import com.zbc.mwkdialog.MessageDialog
import java.lang.StringBuffer

class TagTextView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * 给TextView展示文字的同时，添加一个标签
     */
    fun setContentAndTag(content: String?, tags: List<MKTab>) {
        // The buffer is local, so nothing carries over between calls.
        val content_buffer: StringBuffer = StringBuffer()
        tags.forEach {
            content_buffer.append(it.label)
        }
        // Labels and content pass through Html.fromHtml together. The offsets assume the parsed
        // text keeps each label's raw length.
        val builder = SpannableString(Html.fromHtml(content_buffer.append(content).toString()))
        tags.forEachIndexed { index, tab ->
            val tag_str = tab.label
            val view = LayoutInflater.from(context).inflate(R.layout.widget_layout_text_tag1, null)
            val tv_tag = view.findViewById<TextView>(R.id.tv_tag)
            tv_tag.text = tag_str
            tv_tag.setTextColor(tab.textColor)
            tv_tag.setBackgroundResource(tab.res)
            //view转bitmap
            val bitmap = convertViewToBitmap(view)
            val drawable: Drawable = BitmapDrawable(bitmap)
            // The bounds come from the tag TextView's laid-out size, which is available only after
            // convertViewToBitmap measured and laid out the inflated view.
            drawable.setBounds(0, 0, tv_tag.width, tv_tag.height)
            //(1)这里的参数DynamicDrawableSpan.ALIGN_BOTTOM是底部对齐,如果不设置默认也是BOTTOM对齐
            val span = ImageSpan(drawable, 0) //ImageSpan.ALIGN_BOTTOM
            // Example: labels "AB" then "CDE" put tab 1 at start 2 and end 5.
            val start = getLastLength(tags, index)
            val end = start + tag_str.length
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 保证局部特殊点击
            if (tab == MKTab.DEPOSIT) {
                // The click span uses the same start and end as the image, so it covers exactly
                // the DEPOSIT badge. The dialog is built with this view's context.
                builder.setSpan(InteractionUtils.Clickable(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The title and message are fixed. A confirm button labelled OK is set,
                        // and null is passed for cancel.
                        MessageDialog.Builder(context)
                                .setTitle("模坑仓库")
                                .setMessage("该商品为模坑官方认证现货，系卖家在模坑官方处购买并指定模坑代为寄存，模坑仓库为黑卡会员专享功能")
                                .setConfirm("OK")
                                .setCancel(null)
                                .show()
                    }
                }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        setText(builder, BufferType.SPANNABLE)
        gravity = Gravity.CENTER_VERTICAL
    }

    //计算被替换的标签所在的范围，由于一串文字中间有很多List<String>.size 个相同的张贴被替换,所以在计算的时候速将之前的张贴的文字长度也计算在内
    private fun getLastLength(list: List<MKTab>, maxLength: Int): Int {
        var total = 0
        for (i in 0 until maxLength) {
            total += list[i].label.length
        }
        return total
    }

    /**
     * 转换View为Bitmap
     */
    private fun convertViewToBitmap(view: View): Bitmap {
        // Measuring with UNSPECIFIED lets the layout pick its natural size. Calling layout then
        // gives it bounds, so the drawing cache can be built at that size.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        return view.drawingCache
    }

}
