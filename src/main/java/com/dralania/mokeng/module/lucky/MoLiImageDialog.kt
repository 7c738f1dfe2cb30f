/*
 * Shows one blind-box cabinet item in a bottom sheet. The item is stored as a Serializable under
 * "KEY_ATTACH" in the fragment arguments and read back in onCreate. onViewCreated then fills in
 * the name and rounded cover image and wires up two buttons. newInstance is the expected way to
 * build the fragment, because it puts the item where onCreate looks for it; without those
 * arguments the fragment dismisses itself. One button only closes the sheet, and the other opens
 * the lucky page for the item's pId before closing.
 */
package com.dralania.mokeng.module.lucky

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.widget.FontTextView

class MoLiImageDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreate from the arguments, then read by onViewCreated and by the listener on the
     * "more" button.
     */
    lateinit var detail: BlindBoxCabinet
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Replaces the default bottom-sheet dialog with FixHeightBottomSheetDialog, styled with
        // the custom bottom-sheet theme.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast gives null when the argument is missing or has another type; in that case
        // the sheet is dismissed and onCreate returns without setting detail.
        this.detail = arguments?.getSerializable("KEY_ATTACH") as? BlindBoxCabinet ?: run {
            dismiss()
            return
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.moli_dialog_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.moli_name).text = detail.skuProperties
        // The cover is requested at 286dp, centre-cropped first and then given 32dp rounded
        // corners, so the rounding applies to the cropped image.
        GlideArms.with(view.context).load(detail.coverPic)
            .apply(
                RequestOptions()
                    .override(dp2px(286))
                    .transform(CenterCrop(), RoundedCorners(dp2px(32)))
            )
            .into(requireView().findViewById<ImageView>(R.id.moli_image))
        requireView().findViewById<FontTextView>(R.id.moli_sure)
            .setOnClickListener {
                dismiss()
            }
        requireView().findViewById<FontTextView>(R.id.moli_more)
            .setOnClickListener {
                PageUtils.jumpLuck(activity, detail.pId)
                dismiss()
            }
    }

    companion object {
        fun newInstance(cabinet: BlindBoxCabinet): MoLiImageDialog {
            return MoLiImageDialog().apply {
                // bundleOf stores the cabinet under the same "KEY_ATTACH" key that onCreate reads,
                // so the two keys must stay identical.
                arguments = bundleOf("KEY_ATTACH" to cabinet)
            }
        }
    }
}
