/*
 * Shows a loading panel that the user cannot close, as a DialogFragment. onCreate turns off
 * cancelling, onCreateDialog makes the window itself see-through, and onCreateView builds the
 * rounded dark panel in code with a spinner and a label, using no layout file. Callers create it
 * through newInstance and must dismiss it themselves, since neither the back key nor an outside
 * touch closes it.
 */
package com.dralania.mokeng.widget

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/**
 * Spinner shown while media uploads. It cannot be cancelled by the user: the screen dismisses it when the upload
 * reports back.
 */
class MyProgressDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate so it is in force before the dialog exists. DialogFragment
        // passes this flag on to its dialog, which blocks the back key.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            super.onCreateDialog(savedInstanceState).apply {
                // Without a transparent window background, the default dialog frame would show
                // around the panel's rounded corners.
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCanceledOnTouchOutside(false)
            }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                cornerRadius = 8 * density
                setColor(Color.parseColor("#CC000000"))
            }
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                text = "上传中…"
                setTextColor(Color.WHITE)
                textSize = 14f
                setPadding(0, padding / 2, 0, 0)
            })
        }
    }

    companion object {
        fun newInstance(): MyProgressDialog = MyProgressDialog()
    }
}
