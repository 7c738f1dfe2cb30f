/*
 * Bottom-sheet dialog listing share targets. Each target button posts a ShareEvent with its own
 * code under the "TAG_Share" tag and then closes the sheet, leaving the actual sharing to
 * subscribers. newInstance stores whether share_weibo is shown; onViewCreated reads that flag back
 * and wires the buttons.
 */
package com.dralania.mokeng.module.mine

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.app.event.ShareEvent
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import kotlinx.android.synthetic.main.widget_dialog_order_share.view.*
import org.simple.eventbus.EventBus

class AppShareDialog : BottomSheetDialogFragment() {
    /**
     * Overwritten from arguments in onViewCreated, so setting it directly before showing has no
     * lasting effect.
     */
    var showWeiBo = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the fixed-height dialog with the custom bottom-sheet theme instead of the default
        // BottomSheetDialog.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.widget_dialog_order_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to true only when arguments is null; a Bundle without the key makes
        // getBoolean return false.
        showWeiBo = arguments?.getBoolean("KEY_BOOLEAN") ?: true

        // share_chat is always hidden, whatever the arguments say.
        requireView().share_chat.visibility = View.GONE
        requireView().share_weibo.visibility = if (showWeiBo) View.VISIBLE else View.GONE

        requireView().share_wechat.setOnClickListener {
            // Codes run 0 to 4 in button order: share_wechat 0, share_friend 1, share_qq 2,
            // share_qzone 3, share_weibo 4.
            EventBus.getDefault().post(ShareEvent(0), "TAG_Share")
            dismiss()
        }

        requireView().share_friend.setOnClickListener {
            EventBus.getDefault().post(ShareEvent(1), "TAG_Share")
            dismiss()
        }

        requireView().share_qq.setOnClickListener {
            EventBus.getDefault().post(ShareEvent(2), "TAG_Share")
            dismiss()
        }

        requireView().share_qzone.setOnClickListener {
            EventBus.getDefault().post(ShareEvent(3), "TAG_Share")
            dismiss()
        }

        requireView().share_weibo.setOnClickListener {
            EventBus.getDefault().post(ShareEvent(4), "TAG_Share")
            dismiss()
        }

        // Cancel only dismisses and posts no event.
        requireView().share_cancel.setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * showWeiBo defaults to true, so calling newInstance() shows share_weibo.
         */
        fun newInstance(showWeiBo: Boolean = true) = AppShareDialog().apply {
            arguments = bundleOf("KEY_BOOLEAN" to showWeiBo)
        }
    }
}
