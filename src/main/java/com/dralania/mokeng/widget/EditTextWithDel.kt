/*
 * An edit text that always shows a left icon, adds a right delete icon while it holds text, and
 * clears its text when a touch is released over its right edge. Each constructor stores the
 * context and then calls init, which loads both drawables, registers a text watcher and sets the
 * first icons. Every text change reruns setDrawable, so the icons follow the length. Clearing from
 * the touch handler is also a text change, so the watcher then removes the delete icon.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

import com.dralania.mokeng.R

import timber.log.Timber

class EditTextWithDel : AppCompatEditText {

    /**
     * Every constructor sets this before init runs, because init reads resources through it.
     */
    private lateinit var mContext: Context

    //两张图片
    private var imgAble: Drawable? = null
    private var imgInable: Drawable? = null

    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init()
    }

    private fun init() {
        //获取drawable
        imgAble = mContext.resources.getDrawable(R.mipmap.search_ic_search2)//左侧search
        imgInable = mContext.resources.getDrawable(R.mipmap.release_goods_ic_del)//右侧del
        //监听文字改变事件
        this.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit, including setText("") from onTouchEvent, so the
                // right icon appears with the first character and goes away when the field is
                // emptied.
                setDrawable()
            }
        })
        //默认设置隐藏图标
        setDrawable()
    }

    private fun setDrawable() {
        // A length of 0 shows only the left icon, and any length of 1 or more adds the right one;
        // each drawable is sized to its own intrinsic bounds.
        if (this.length() < 1) {
            this.setCompoundDrawablesWithIntrinsicBounds(imgAble, null, null, null)
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(imgAble, null, imgInable, null)
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the release is checked, so a touch that ends inside the zone clears the text
        // wherever it started.
        if (imgInable != null && event.action == MotionEvent.ACTION_UP) {
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            Timber.e("eventX = $x; eventY = $y")
            val rect = Rect()
            getGlobalVisibleRect(rect)
            // The visible rectangle is relative to the window, so it is moved by the window's
            // place on the screen to match rawX/rawY.
            val origin = IntArray(2)
            rootView.getLocationOnScreen(origin)
            rect.offset(origin[0], origin[1])
            // The clear zone is the rightmost 100 pixels of that rectangle; a visible right edge
            // at 1080 gives a zone from 980 to 1080.
            rect.left = rect.right - 100//此处修改图片的边界，为了是在图片以内点击则清空EditText
            // The event still goes on to super below, so the usual cursor and focus handling runs
            // whether or not the text was cleared.
            if (rect.contains(x, y)) this.setText("")
        }

        return super.onTouchEvent(event)
    }
}
