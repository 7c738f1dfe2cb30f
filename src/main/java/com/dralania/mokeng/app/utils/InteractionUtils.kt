/*
 * Replaces marker strings in post text with "#name#" for topics looked up by id, and can turn
 * those names into clickable links that open the topic detail route. The id string holds either
 * one id or several ids separated by commas. contentStr returns plain text; content does the same
 * replacement while recording where each marker started, then spans each inserted name. Null or
 * empty ids or an empty topic list leave the text unchanged.
 */
package com.dralania.mokeng.app.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dralania.mokeng.app.data.entity.newversion.Topic
import timber.log.Timber

object InteractionUtils {

    fun contentStr(content: String, topicId: String?, topicList: MutableList<Topic>?): String {
        var temp = content
        if (topicId.isNullOrEmpty() || topicList.isNullOrEmpty()) {
            return temp
        }

        // With several ids, the i-th id replaces the first marker still left, so ids match markers
        // from left to right; an id with no matching topic leaves its marker, which the next id
        // then takes.
        if (topicId.contains(",")) {
            val markerStarts = mutableListOf<Int>()
            topicId.split(",").forEachIndexed { index, tId ->
                val indexOfFirst = temp.indexOf("\u03c3\u00de")
                markerStarts.add(indexOfFirst)
                if (indexOfFirst != -1) {
                    topicList.find { it.id == tId }?.let { tp ->
                        temp = temp.replaceFirst("\u03c3\u00de", "#${tp.name}#")
                    }

                }
            }
        } else {
            // With a single id, every marker is replaced by the same topic name, not just the
            // first.
            val indexOfFirst = content.indexOf("\u03c3\u00de")
            if (indexOfFirst == -1) {
                return temp
            }
            topicList.find { it.id == topicId }?.let { t ->
                temp = content.replace("\u03c3\u00de", "#${t.name}#")
            }
        }
        return temp
    }

    fun content(content: String, topicId: String?, topicList: MutableList<Topic>?, span: Boolean = true, whiteClickText: Boolean = false): SpannableString {
        var temp = content
        var spannable = SpannableString(content)
        if (topicId.isNullOrEmpty() || topicList.isNullOrEmpty()) {
            return spannable
        }
        if (topicId.contains(",")) {
            val markerStarts = mutableListOf<Int>()
            topicId.split(",").forEachIndexed { index, tId ->
                val indexOfFirst = temp.indexOf("\u03c3\u00de")
                markerStarts.add(indexOfFirst)
                if (indexOfFirst != -1) {
                    topicList.find { it.id == tId }?.let { tp ->
                        temp = temp.replaceFirst("\u03c3\u00de", "#${tp.name}#")
                    }
                }
            }
            Timber.i(temp)
            spannable = SpannableString(temp)
            if (span) {
                topicId.split(",").forEachIndexed { index, tId ->
                    if (markerStarts[index] != -1) {
                        topicList.find { it.id == tId }?.let { t ->
                            spannable.setSpan(Clickable(View.OnClickListener {
                                ARouter.getInstance().build("/PAGE/dynamic/detail/topic").withObject("KEY_OBJECT",t).navigation()
                            },whiteClickText), markerStarts[index], markerStarts[index] + "#${t.name}#".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        } else {
            // Only the first occurrence gets a span, even though replace fills every marker; the
            // index from the original content is still valid because no replacement comes before
            // it.
            val indexOfFirst = content.indexOf("\u03c3\u00de")
            if (indexOfFirst == -1) {
                return spannable
            }
            // A topic list holding the same id twice rebuilds the spannable for each match, and
            // the last match is kept.
            topicList.forEach { t ->
                if (t.id == topicId) {
                    spannable = SpannableString(content.replace("\u03c3\u00de", "#${t.name}#"))
                    if (span) {
                        spannable.setSpan(Clickable(View.OnClickListener {
                            ARouter.getInstance().build("/PAGE/dynamic/detail/topic").withObject("KEY_OBJECT",t).navigation()
                        },whiteClickText), indexOfFirst, indexOfFirst + "#${t.name}#".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
        return spannable
    }

    /**
     * Draws the link white and fake-bold when whiteClickText is set, otherwise blue, never
     * underlined, and passes clicks to the wrapped listener.
     */
    class Clickable(private val mListener: View.OnClickListener,private val whiteClickText:Boolean = false) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor(if(whiteClickText)"#FFFFFF" else "#507DAF")// 设置文字颜色
            ds.isUnderlineText = false// 去掉下划线
            ds.isFakeBoldText = whiteClickText
        }

        override fun onClick(widget: View) {
            mListener.onClick(widget)
        }
    }
}
