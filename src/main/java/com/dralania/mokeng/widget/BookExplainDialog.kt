/*
 * Shows a frameless explanation dialog in the AlertDialogStyle theme, inflated from
 * widget_dialog_book_explain. Its only behaviour is closing when the info_close icon is tapped.
 * Back press and outside taps keep their default cancel behaviour.
 */
package com.dralania.mokeng.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.dralania.mokeng.R

class BookExplainDialog : DialogFragment(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //修改dialog透明样式
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.widget_dialog_book_explain, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //关闭点击
        requireView().findViewById<ImageView>(R.id.info_close).setOnClickListener {
            // Only the dialog is dismissed, and the host activity stays open.
            dismiss()
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(): BookExplainDialog{
            return BookExplainDialog()
        }
    }

}
