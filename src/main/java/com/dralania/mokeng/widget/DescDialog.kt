/*
 * Bottom sheet that shows a title above either an image or HTML-formatted text, both taken from
 * the same desc string. newInstance packs the title, desc and image flag into the fragment
 * arguments, and onCreate reads them back. onViewCreated then shows one of two content views and
 * fills it. If the title or desc is missing or empty, the sheet dismisses itself straight away.
 */
package com.dralania.mokeng.widget

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import kotlin.jvm.JvmStatic

class DescDialog : BottomSheetDialogFragment() {
    private var title: String? = null
    private var desc: String? = null
    private var image = false
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The sheet is built as a FixHeightBottomSheetDialog with the custom theme in place of the
        // default bottom sheet dialog.
        return FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the arguments set by newInstance; without them the non-null assertion throws. A
        // missing KEY_BOOLEAN means text mode.
        arguments!!.run {
            title = getString(KEY_NAME)
            desc = getString(KEY_ATTACH)
            image = getBoolean(KEY_BOOLEAN, false)
        }
        // Either value missing, for example desc "", dismisses the dialog instead of showing an
        // empty sheet.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.common_layout_desc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.desc_finish).setOnClickListener {
            this@DescDialog.dismiss()
        }
        requireView().findViewById<TextView>(R.id.desc_name).text = title
        // Exactly one content view stays visible. In image mode, desc is passed to Glide as the
        // image source; otherwise it is parsed as HTML into the text view.
        if (image) {
            requireView().findViewById<ImageView>(R.id.desc_content_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.desc_content_text).visibility = View.GONE
            GlideArms.with(activity!!)
                    .load(desc)
                    .into(requireView().findViewById(R.id.desc_content_image))
        } else {
            requireView().findViewById<ImageView>(R.id.desc_content_image).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.desc_content_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.desc_content_text).text = Html.fromHtml(desc)
        }
    }

    companion object {
        private const val KEY_NAME = "KEY_NAME"
        private const val KEY_ATTACH = "KEY_ATTACH"
        private const val KEY_BOOLEAN = "KEY_BOOLEAN"

        /**
         * The only way shown to supply the arguments that onCreate requires; the keys are private
         * to this companion.
         */
        @JvmStatic
        fun newInstance(title: String, desc: String, image: Boolean) = DescDialog().apply {
            arguments = bundleOf(KEY_NAME to title, KEY_ATTACH to desc, KEY_BOOLEAN to image)
        }
    }
}
