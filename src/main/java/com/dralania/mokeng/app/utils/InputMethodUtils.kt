/*
 * Both calls look up the InputMethodManager and act on the activity's focused view. showOrHide
 * toggles the keyboard, while hideSoftKeyboard only hides it.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object InputMethodUtils {
    /**
     * Hides the soft keyboard when it is open for the focused view of activity, else shows it.
     */
    @JvmStatic
    fun showOrHide(context: Context?, activity: Activity?) {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val focus = activity?.currentFocus
        // With no focused view, or one the keyboard is not serving, the else branch forces the
        // keyboard open instead.
        if (focus != null && manager.isActive(focus)) {
            manager.hideSoftInputFromWindow(focus.windowToken, 0)
        } else {
            @Suppress("DEPRECATION")
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity?) {
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        val view = activity?.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
