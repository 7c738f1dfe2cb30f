/*
 * Shows a bottom sheet for choosing between two payment rows and reports the choice through the
 * event bus. payType holds the selection: 0 for the order_pay_ali_layout row and 1 for the
 * order_pay_wechat_layout row. Tapping a row sets payType, and updateUI then marks that row as
 * selected. The confirm button posts payType under the tag "payType" and dismisses the sheet.
 */
package com.dralania.mokeng.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.Dialog
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.widget.FontTextView

import org.simple.eventbus.EventBus

class PayChooseDialog : BottomSheetDialogFragment() {
    /**
     * Defaults to 0, so the first row is selected when the sheet opens.
     */
    private var payType = 0
    companion object {
        fun newInstance(): PayChooseDialog {
            return PayChooseDialog()
        }
    }

    /**
     * Uses FixHeightBottomSheetDialog with the custom theme. It throws if the fragment has no
     * context.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FixHeightBottomSheetDialog(
                context ?: throw NullPointerException(),
                R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_recharge_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.order_pay_close)
                .setOnClickListener { dismiss() }
        requireView().findViewById<FontTextView>(R.id.product_pay_sure).text = "确定"
        requireView().findViewById<FontTextView>(R.id.product_pay_sure).setOnClickListener {
            // Posts the current value, 0 or 1, as an Int to subscribers of the tag "payType".
            EventBus.getDefault().post(payType, "payType")
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.order_pay_ali_layout).setOnClickListener {
            payType = 0
            updateUI()
        }
        requireView().findViewById<RelativeLayout>(R.id.order_pay_wechat_layout).setOnClickListener {
            payType = 1
            updateUI()
        }
        // Syncs the rows with the default payType before any tap.
        updateUI()
    }

    /**
     * Because payType only ever takes 0 or 1 here, exactly one of the two rows is selected at a
     * time.
     */
    private fun updateUI() {
        requireView().findViewById<RelativeLayout>(R.id.order_pay_ali_layout).isSelected =
                payType == 0
        requireView().findViewById<RelativeLayout>(R.id.order_pay_wechat_layout).isSelected =
                payType == 1
    }
}
