/*
 * Shows a frameless dialog for one BlindBoxCabinet item, with its cover image, its sku text and a
 * button that opens another page for the same pId. newInstance puts the cabinet and an int type
 * into the arguments, and onCreate reads them back. onCreateView then fills the views, and the int
 * picks which page the button opens. Create the dialog through newInstance, because onCreate
 * unwraps the arguments with !! and throws without them.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

/**
 * 再来一次
 */
class BlindBoxAgainDialog : DialogFragment() {

    /**
     * Set in onCreate from "KEY_OBJECT"; onCreateView dereferences it with !!, so it must be
     * non-null by the time the view is built.
     */
    private var cabinet: BlindBoxCabinet? = null
    /**
     * Copied from "KEY_TYPE" (the luck value given to newInstance) and read only in the button's
     * click handler.
     */
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // Throws if the dialog was not made by newInstance, since arguments would then be null.
        cabinet = arguments!!.getSerializable("KEY_OBJECT") as BlindBoxCabinet?
        type = arguments!!.getInt("KEY_TYPE")
        // A missing cabinet makes the dialog close itself at once.
        if (cabinet == null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.blindbox_dialog_again, container, false)
        // INVISIBLE keeps the button's space in the layout. The button is hidden when pId is null
        // or empty, so a click can only happen with a usable id.
        view.findViewById<View>(R.id.blindbox_again_btn).visibility =
            if (TextUtils.isEmpty(cabinet!!.getpId())) View.INVISIBLE else View.VISIBLE
        view.findViewById<View>(R.id.blindbox_again_btn).setOnClickListener {
            // Types 2 and 3 go through PageUtils.jumpLuck; any other value opens the blind box
            // detail page behind the login check.
            when (type) {
                2, 3 -> PageUtils.jumpLuck(activity, cabinet!!.getpId())
                else -> {
                    ARouter.getInstance().build("/PAGE/blindBox/detail")
                        .withString("KEY_ID", cabinet!!.getpId())
                        .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            // Runs after either branch, so the dialog always closes once navigation has been
            // started.
            dismiss()
        }
        view.findViewById<TextView>(R.id.blindbox_again_text).text = cabinet!!.skuProperties

        // activity!! requires the fragment to be attached while the view is created.
        GlideArms.with(activity!!).load(cabinet!!.coverPic).into(view.findViewById<ImageView>(R.id.blindbox_again_image))
        return view
    }

    companion object {
        fun newInstance(cabinet: BlindBoxCabinet, luck: Int): BlindBoxAgainDialog {
            val dialog = BlindBoxAgainDialog()
            dialog.arguments = bundleOf(
                "KEY_OBJECT" to cabinet,
                "KEY_TYPE" to luck
            )
            return dialog
        }
    }
}
