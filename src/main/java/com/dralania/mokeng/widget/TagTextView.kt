/*
 * Renders a text with a row of badge images in front of it. Each tag string is first written as
 * plain text ahead of the content. The characters of that tag are then covered by an ImageSpan
 * whose drawable is a bitmap snapshot of an inflated tag layout. Span offsets come from summing
 * the lengths of the earlier tags, so the text before the content must equal the tags'
 * concatenation. The type argument picks the state flags given to each tag view, and a tag equal
 * to "认证" gets its own background.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dralania.mokeng.R
import java.lang.StringBuffer

class TagTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Rebuilt on every setContentAndTag call; it holds the tags followed by the content before
     * HTML parsing.
     */
    private var content_buffer: StringBuffer? = null
    /**
     * Points at the TextView of the tag layout inflated last; each loop pass overwrites it.
     */
    private var tv_tag: TextView? = null
    private var view: View? = null
    /**
     * 给TextView展示文字的同时，添加一个标签
     */
    fun setContentAndTag(content: String?, tags: List<String>) {
        // Type 0 matches none of the special cases, so every tag keeps its layout's default state.
        setContentAndTag(content, tags, 0)
    }

    fun setContentAndTag(content: String?, tags: List<String>, type: Int) {
        content_buffer = StringBuffer()
        for (t in tags) {
            // Skipping empty tags keeps offsets in step, because an empty tag also adds zero to
            // getLastLength.
            if (TextUtils.isEmpty(t)) {
                continue
            }
            content_buffer!!.append(t)
        }
        content_buffer!!.append(content)
        // The offsets below assume the parsed text keeps each raw length, so tags must contain no
        // markup or entities that Html.fromHtml would change.
        val builder = SpannableString(Html.fromHtml(content_buffer.toString()))
        val list_size = tags.size
        for (i in 0 until list_size) {
            val t = tags[i]
            val tmpview = LayoutInflater.from(context).inflate(R.layout.widget_layout_text_tag, null)
            tv_tag = tmpview.findViewById<TextView>(R.id.tv_tag)
            tv_tag!!.text = t
            // The cases are checked in this order. Type 3 disables every tag, type 5 selects and
            // blackens only the tag at index 1, and type 20 activates every tag. Any other type
            // leaves the tags unchanged.
            if (type == 3) {
                tv_tag!!.isEnabled = false
            } else if (i == 1 && type == 5) {
                tv_tag!!.isSelected = true
                tv_tag!!.setTextColor(resources.getColor(R.color.custom_black))
            } else if (type == 20) {
                tv_tag!!.isActivated = true
            }
            if (t == "认证") {
                tv_tag!!.background = resources.getDrawable(R.mipmap.store_tag_authentication)
            }
            val bitmap = convertViewToBitmap(tmpview)

            //view转bitmap
            val drawable: Drawable = BitmapDrawable(bitmap)
            // The bounds equal the tag TextView's laid-out size, which exists only because
            // convertViewToBitmap measured and laid out its parent.
            drawable.setBounds(0, 0, tv_tag!!.width, tv_tag!!.height)
            //(1)这里的参数DynamicDrawableSpan.ALIGN_BOTTOM是底部对齐,如果不设置默认也是BOTTOM对齐
            //(2)如果参数为DynamicDrawableSpan.ALIGN_BASELINE则表示对齐文本的基准线
            val span = ImageSpan(drawable, 0) //ImageSpan.ALIGN_BOTTOM
            // Example: tags ["新品","认证"] with content "abc" give the text "新品认证abc", so tag 0
            // covers 0..2 and tag 1 covers 2..4.
            val start = getLastLength(tags, i)
            val end = start + t.length
            Log.e("widget_layout_text_tag", "the start is" + start + "the end is" + end)
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the badge image.
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setText(builder, BufferType.SPANNABLE)
        gravity = Gravity.CENTER_VERTICAL
    }

    //计算被替换的标签所在的范围，由于一串文字中间有很多List<String>.size 个相同的张贴被替换,所以在计算的时候速将之前的张贴的文字长度也计算在内
    private fun getLastLength(list: List<String>, maxLength: Int): Int {
        var total = 0
        for (i in 0 until maxLength) {
            total += list[i].length
        }
        return total
    }

    companion object {
        /**
         * 转换View为Bitmap
         */
        private fun convertViewToBitmap(view: View): Bitmap {
            // UNSPECIFIED specs let the view take its natural size. Measure and layout must run
            // before the drawing cache has a size to capture.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.buildDrawingCache()
            return view.drawingCache
        }
    }
}
