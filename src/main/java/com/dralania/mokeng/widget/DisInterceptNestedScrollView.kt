/*
 * NestedScrollView that keeps touch gestures for itself by asking the views above it not to
 * intercept them. Every dispatched event repeats that request on the parent, so an ancestor scroll
 * container cannot take over mid-gesture. onTouchEvent sets the flag again on move and clears it
 * when the gesture ends with up or cancel.
 */
package com.dralania.mokeng.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class DisInterceptNestedScrollView : NestedScrollView {
    constructor(context: Context) : super(context) {
        requestDisallowInterceptTouchEvent(true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        requestDisallowInterceptTouchEvent(true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        requestDisallowInterceptTouchEvent(true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Called on parent rather than this, before super runs, so the request reaches ancestors
        // for every event, including down.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Up and cancel release the flag, but the next dispatched event sets it on the parent
            // again.
            MotionEvent.ACTION_MOVE -> requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_CANCEL -> {
                requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_UP -> requestDisallowInterceptTouchEvent(false)
        }
        return super.onTouchEvent(event)
    }
}
