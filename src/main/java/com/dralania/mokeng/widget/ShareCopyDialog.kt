/*
 * Dialog fragment shown after share content has been copied, displaying that text with buttons
 * that open WeChat or QQ. newInstance packs content, id and type into the arguments. onCreate
 * reads them, dismisses when content is empty, and otherwise obtains the repository manager from
 * the app component. Either app button launches its app when the package manager finds a launch
 * intent, reports the share to the server through callback, and closes the dialog.
 */
package com.dralania.mokeng.widget

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.CommonService
import io.reactivex.schedulers.Schedulers

/**
 * 复制分享内容后的弹窗，可跳转微信或QQ
 */
class ShareCopyDialog : DialogFragment() {

    private var repositoryManager: IRepositoryManager? = null
    private var content: String? = ""
    private var id: String? = ""
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AlertDialogStyle)
        // Throws if the fragment has no arguments, as happens when it is not created through
        // newInstance.
        content = arguments!!.getString("KEY_ATTACH")
        id = arguments!!.getString("KEY_ID")
        type = arguments!!.getInt("KEY_TYPE")
        if (TextUtils.isEmpty(content)) {
            dismiss()
            // Returning here skips obtaining repositoryManager, which callback dereferences.
            return
        }
        if (repositoryManager == null) repositoryManager = ArmsUtils.obtainAppComponentFromContext(activity).repositoryManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_dialog_share_copy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.share_copy_content).apply { text = content }

        requireView().findViewById<ImageView>(R.id.share_copy_close).setOnClickListener { dismiss() }

        requireView().findViewById<RelativeLayout>(R.id.share_copy_wechat).setOnClickListener {
            // getLaunchIntentForPackage returns null when the app is not installed; then nothing
            // is launched, but the callback and dismissal still run.
            activity!!.packageManager.getLaunchIntentForPackage("com.tencent.mm")?.let { startActivity(it) }
            callback(type, id)
            dismiss()
        }

        requireView().findViewById<RelativeLayout>(R.id.share_copy_qq).setOnClickListener {
            activity!!.packageManager.getLaunchIntentForPackage("com.tencent.mobileqq")?.let { startActivity(it) }
            callback(type, id)
            dismiss()
        }

    }

    /**
     * Sends the share report on the IO scheduler and ignores both the result and any error; id is
     * asserted non-null, so a null id throws here.
     */
    private fun callback(type: Int, id: String?) {
        repositoryManager!!.obtainRetrofitService(CommonService::class.java)
                .shareCallBack(type, id!!)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { })
    }

    companion object {
        @JvmStatic
        fun newInstance(content: String?, id: String?, type: Int): ShareCopyDialog {
            return ShareCopyDialog().apply {
                arguments = bundleOf("KEY_ATTACH" to content, "KEY_ID" to id, "KEY_TYPE" to type)
            }
        }
    }

}
