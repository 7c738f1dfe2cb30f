/*
 * Bottom sheet that asks the user to confirm a withdrawal. It shows the amount and account given
 * to newInstance, and its button calls mobile() on the hosting WithdrawalActivity and then closes
 * the sheet. Both values travel in the fragment arguments bundle, so they are restored if the
 * fragment is recreated.
 */
package com.dralania.mokeng.module.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dralania.mokeng.R
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.widget.FontTextView

class WithdrawalDialog : BottomSheetDialogFragment() {
    private var money: String? = ""
    private var account: String? = ""

    companion object {
        @JvmStatic
        fun newInstance(money: String, account: String): WithdrawalDialog {
            return WithdrawalDialog().apply {
                arguments = bundleOf(
                    "KEY_NAME" to money,
                    "KEY_ID" to account
                )
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses FixHeightBottomSheetDialog with the app's bottom-sheet theme in place of the
        // default sheet dialog.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_withdrawal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These are read from arguments here, so both fields become null if no bundle was set,
        // replacing their empty defaults.
        money = arguments?.getString("KEY_NAME")
        account = arguments?.getString("KEY_ID")
        requireView().findViewById<FontTextView>(R.id.withdrawal_dialog_money).text = money
        requireView().findViewById<TextView>(R.id.withdrawal_dialog_account).text = account
        // The cast requires the host to be WithdrawalActivity; any other host throws
        // ClassCastException on tap.
        requireView().findViewById<FontTextView>(R.id.withdrawal_dialog_btn).setOnClickListener {
            (activity as WithdrawalActivity).mobile()
            dismiss()
        }
    }
}
