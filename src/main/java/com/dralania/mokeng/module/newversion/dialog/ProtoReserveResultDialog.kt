/*
 * Shows a bottom sheet with a reservation result built from an image URL and an optional
 * ReserveInfo, both read from the arguments in onCreate. The rank and rate come from ReserveInfo,
 * or placeholder text when it is absent. Any dismissal posts false on the default EventBus under
 * the "ReserveSuccess" tag.
 */
package com.dralania.mokeng.module.newversion.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.widget.FontTextView
import org.simple.eventbus.EventBus

class ProtoReserveResultDialog : BottomSheetDialogFragment() {
    companion object {
        /**
         * Packs the image under "KEY_URL" and the info under "KEY_OBJECT", the keys onCreate
         * reads.
         */
        fun newInstance(reserveInfo: ReserveInfo, image: String): ProtoReserveResultDialog {
            return ProtoReserveResultDialog()
                .apply { arguments = bundleOf("KEY_URL" to image, "KEY_OBJECT" to reserveInfo) }
        }


    }

    private var image: String? = null
    private var reserveInfo: ReserveInfo? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses FixHeightBottomSheetDialog in place of the default sheet dialog; context!! throws
        // if the fragment is not attached.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            image = it.getString("KEY_URL")
            // The nullable cast turns a missing entry into null, which onViewCreated handles by
            // showing placeholders.
            reserveInfo = it.getSerializable("KEY_OBJECT") as ReserveInfo?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.product_proto_reserve_result_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlideArms.with(view).load(image).into(view.findViewById(R.id.proto_reserve_dialog_image))
        view.findViewById<TextView>(R.id.proto_reserve_dialog_button).setOnClickListener { dismiss() }
        // With no ReserveInfo, the rank shows "-" and the rate shows a fixed text.
        reserveInfo?.let {
            view.findViewById<FontTextView>(R.id.proto_reserve_dialog_oq).text = it.rankNum
            view.findViewById<FontTextView>(R.id.proto_reserve_dialog_rate).text = it.luckRate
        } ?: run {
            view.findViewById<FontTextView>(R.id.proto_reserve_dialog_oq).text = "-"
            view.findViewById<FontTextView>(R.id.proto_reserve_dialog_rate).text = "待定"

        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from the button, back press or swipe, so subscribers to
        // "ReserveSuccess" always receive false when the sheet closes.
        EventBus.getDefault().post(false, "ReserveSuccess")
    }

}
