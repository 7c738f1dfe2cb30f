/*
 * Shows a popup for a received red packet, taking the MoLiRedPacked passed to newInstance through
 * the fragment arguments. onCreate reads the packet back into redPacked. onViewCreated then loads
 * the sender avatar and prize image, fills in the texts and wires up the taps. The close and
 * confirm buttons dismiss the popup, the backpack link routes through ARouter, and the avatar
 * opens the sender's user center. onResume stretches the window to full width.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.MoLiRedPacked
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.AnimUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView1

class MKChatRoomCrystalDialog : DialogFragment() {

    companion object {
        /**
         * Stores the packet under KEY_OBJECT, the key onCreate reads back with getSerializable.
         */
        @JvmStatic
        fun newInstance(redPacked: MoLiRedPacked) =
            MKChatRoomCrystalDialog().apply {
                arguments = bundleOf("KEY_OBJECT" to redPacked)
            }
    }

    /**
     * Assigned only in onCreate's non-null branch, and onViewCreated reads it.
     */
    lateinit var redPacked: MoLiRedPacked

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the default dialog frame, so the inflated layout supplies all of
        // the visible chrome.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        (arguments?.getSerializable("KEY_OBJECT") as? MoLiRedPacked).also {
            if (it == null) {
                dismiss()
            } else {
                redPacked = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.moli_red_packet_crystal_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.game_close).setOnClickListener {
            this@MKChatRoomCrystalDialog.dismiss()
        }
        // The zoom effect is started before the click listener is attached, so both act on the
        // same confirm view.
        AnimUtils.zoom(requireView().findViewById<FontTextView1>(R.id.game_alliance_sure))
        requireView().findViewById<FontTextView1>(R.id.game_alliance_sure).setOnClickListener {
            this@MKChatRoomCrystalDialog.dismiss()
        }
        requireView().findViewById<TextView>(R.id.game_crystal_see_my).setOnClickListener {
            // The dialog stays open while navigating, and LoginNavigationCallbackImpl receives the
            // routing callbacks.
            ARouter.getInstance().build("/PAGE/mine/backpack")
                .navigation(activity, LoginNavigationCallbackImpl())
        }
        // Each image is sized to a square in px converted from dp. It is then center-cropped
        // before the 12dp rounding, so the corners are cut on the final cropped bounds.
        GlideArms.with(view.context)
            .load(redPacked.userAvatar)
            .apply(RequestOptions().override(dp2px(56)).transform(CenterCrop(), RoundedCorners(dp2px(12))))
            .into(requireView().findViewById(R.id.red_packet_avatar))
        GlideArms.with(view.context)
            .load(redPacked.img)
            .apply(RequestOptions().override(dp2px(72)).transform(CenterCrop(), RoundedCorners(dp2px(12))))
            .into(requireView().findViewById(R.id.red_packet_icon))
        requireView().findViewById<FontTextView1>(R.id.red_packet_tips).text =
            "${redPacked.userName}发放的红包\n恭喜你获得"
        requireView().findViewById<TextView>(R.id.red_packet_content).text =
            "${redPacked.targetName}\nx${redPacked.prizeNum}"
        requireView().findViewById<ImageView>(R.id.red_packet_avatar).setOnClickListener {
            PageUtils.jumpUserCenter(activity, redPacked.sendUserId)
        }
    }

    override fun onResume() {
        super.onResume()
        // The window exists by onResume, and setting the layout here runs on every resume, so the
        // full-width, content-height size is reapplied each time.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


}
