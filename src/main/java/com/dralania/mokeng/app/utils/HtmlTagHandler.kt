/*
 * Html.fromHtml calls handleTag at each opening and closing of the chosen tag. An opening pushes
 * the current text length, colour and size. A closing pops them and spans the text written since,
 * so nested tags of the same name close innermost first.
 */
package com.dralania.mokeng.app.utils

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import org.xml.sax.XMLReader
import java.util.ArrayDeque

/**
 * Renders a custom tag (e.g. <myfont color='#C5C5C5' size='12'>…</myfont>) in Html.fromHtml:
 * the text inside it takes the tag's color and size (in px). Html gives a tag handler no
 * attributes, so they are read from the parser's current element.
 */
class HtmlTagHandler(private val tagName: String) : Html.TagHandler {
    /**
     * The three deques are pushed and popped together, so their sizes always match.
     */
    private val starts = ArrayDeque<Int>()
    private val colors = ArrayDeque<String>()
    private val sizes = ArrayDeque<String>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals(tagName, ignoreCase = true)) return
        if (opening) {
            val attributes = attributesOf(xmlReader)
            starts.push(output.length)
            colors.push(attributes["color"] ?: "")
            sizes.push(attributes["size"] ?: "")
            return
        }
        // A closing tag without a matching opening is ignored here.
        if (starts.isEmpty()) return
        val start = starts.pop()
        val color = colors.pop()
        val size = sizes.pop()
        val end = output.length
        // An empty element, such as <myfont size='12'></myfont>, gets no span because start equals
        // end.
        if (start >= end) return
        if (color.isNotEmpty()) {
            // An unparseable colour throws IllegalArgumentException and is skipped, but the size
            // span below is still applied.
            try {
                output.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: IllegalArgumentException) {
            }
        }
        size.toIntOrNull()?.let {
            output.setSpan(AbsoluteSizeSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** The attributes of the element TagSoup is opening (its theNewElement.theAtts). */
    private fun attributesOf(xmlReader: XMLReader): Map<String, String> {
        val result = HashMap<String, String>()
        // Any missing field or unexpected type lands in the catch, which leaves the map empty, so
        // the tag then gets neither colour nor size.
        try {
            val elementField = xmlReader.javaClass.getDeclaredField("theNewElement").apply { isAccessible = true }
            val element = elementField.get(xmlReader) ?: return result
            val attsField = element.javaClass.getDeclaredField("theAtts").apply { isAccessible = true }
            val atts = attsField.get(element) ?: return result
            val dataField = atts.javaClass.getDeclaredField("data").apply { isAccessible = true }
            val lengthField = atts.javaClass.getDeclaredField("length").apply { isAccessible = true }
            val data = dataField.get(atts) as Array<*>
            val length = lengthField.getInt(atts)
            for (i in 0 until length) {
                // The attribute store holds five entries per attribute in one flat array. This
                // code reads the name from slot 1 and the value from slot 4 of each group.
                val name = data[i * 5 + 1] as? String ?: continue
                val value = data[i * 5 + 4] as? String ?: continue
                result[name] = value
            }
        } catch (e: Exception) {
        }
        return result
    }
}
