/*
 * Shows a bottom-sheet menu for sharing one ShareInfo, which reaches the fragment through its
 * arguments bundle. The sheet also offers copying the share text and taking the product off the
 * shelf. newInstance stores the ShareInfo, onCreate reads it back, and onViewCreated sets which
 * rows are visible and wires each row's click handler. Every share handler passes the title, URL
 * and first image (or a fallback logo URL) to a helper, then dismisses the sheet. Deleting waits
 * for a confirmation dialog and a successful network call, then broadcasts the deleted id before
 * dismissing.
 */
package com.dralania.mokeng.module.home

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.FixHeightBottomSheetDialog
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.ShareCopyDialog
import com.zbc.mwkdialog.MessageDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import org.simple.eventbus.EventBus

class ShareDialog : BottomSheetDialogFragment() {

    /**
     * Resolved lazily from the attached context, so it must not be read before the fragment is
     * attached.
     */
    val errorHandler: RxErrorHandler by lazy { ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler() }
    val repositoryManager: IRepositoryManager by lazy { ArmsUtils.obtainAppComponentFromContext(context).repositoryManager() }
    private lateinit var shareInfo: ShareInfo

    /**
     * Replaces the default bottom-sheet dialog with a fixed-height variant using the custom theme;
     * `context!!` relies on the fragment being attached at this point.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = FixHeightBottomSheetDialog(context!!, R.style.CustomBottomSheetDialogTheme)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments?.getSerializable("KEY_OBJECT") as? ShareInfo)?.also { shareInfo = it }
        // If the arguments held no ShareInfo under "KEY_OBJECT", the user sees a toast and the
        // sheet closes.
        if (!::shareInfo.isInitialized) {
            showToast(R.string.no_share_content)
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.widget_dialog_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Row visibility follows the flags in ShareInfo, and the Weibo row is hidden only when
        // transaction equals "Other".
        requireView().findViewById<LinearLayout>(R.id.share_word).visibility = if (shareInfo.showWord) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.share_delete).visibility = if (shareInfo.showDelete) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.share_weibo).visibility = if (shareInfo.transaction == "Other")
            View.GONE else View.VISIBLE
        //分享文案
        requireView().findViewById<LinearLayout>(R.id.share_word).setOnClickListener {
            (activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText("shareWord", shareInfo.shareWord))
            // The text is already on the clipboard when the copy dialog opens, and it is shown
            // with the same share id.
            ShareCopyDialog.newInstance(shareInfo.shareWord, shareInfo.shareId, 0).show(fragmentManager!!, ShareCopyDialog::class.simpleName)
            dismiss()
        }
        //下架
        requireView().findViewById<LinearLayout>(R.id.share_delete).setOnClickListener {
            // Nothing is deleted until the user confirms in the MessageDialog. The request runs on
            // the IO scheduler, and its result is delivered on the main thread.
            activity?.also { act ->
                MessageDialog.Builder(act)
                        .setMessage(R.string.off_shelf_confirm)
                        .setListener { _ ->
                            repositoryManager.obtainRetrofitService(ProductService::class.java).productAdminDelete(shareInfo.shareId)
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : ProgressSubscriber<Any>(act, errorHandler) {
                                        override fun onNext(t: Any) {
                                            super.onNext(t)
                                            // Posting the shareId under "TAG_Product_Delete"
                                            // happens only in onNext, so subscribers hear about
                                            // the removal only after the server call succeeds.
                                            EventBus.getDefault().post(shareInfo.shareId, "TAG_Product_Delete")
                                            this@ShareDialog.dismiss()
                                        }
                                    })
                        }
                        .show()
            }
        }
        //分享微信
        requireView().findViewById<LinearLayout>(R.id.share_wechat).setOnClickListener {
            // When shareType is 1, a regular link share goes to scene 0. Any other value shares a
            // mini-program card, and a missing path becomes "". Both send "transaction&shareId" as
            // the last argument, for example "Dynamic&42".
            activity?.also { act ->
                if (shareInfo.shareType == 1) {
                    // 0: 会话
                    WeiXinHelper.shareToWeiXin(act, shareInfo.title, shareInfo.description, shareInfo.url, 0,
                            shareInfo.imageUrl.firstOrNull() ?: "https://assets.example/image/logo.png",
                            "${shareInfo.transaction}&${shareInfo.shareId}")
                } else {
                    WeiXinHelper.shareToMiniWX(act, shareInfo.path ?: "", shareInfo.title, shareInfo.url,
                            shareInfo.imageUrl.firstOrNull() ?: "https://assets.example/image/logo.png",
                            "${shareInfo.transaction}&${shareInfo.shareId}", bitmap = shareInfo.bitMap)
                }
            }
            // Dismissal happens even when no activity is attached and nothing was shared.
            dismiss()
        }
        //分享朋友圈
        requireView().findViewById<LinearLayout>(R.id.share_friend).setOnClickListener {
            // Uses the same link-share call as the chat share, but with scene 1.
            activity?.also { act ->
                // 1: 朋友圈
                WeiXinHelper.shareToWeiXin(act, shareInfo.title, shareInfo.description, shareInfo.url, 1,
                        shareInfo.imageUrl.firstOrNull() ?: "https://assets.example/image/logo.png",
                        "${shareInfo.transaction}&${shareInfo.shareId}")
            }
            dismiss()
        }
        //分享QQ
        requireView().findViewById<LinearLayout>(R.id.share_qq).setOnClickListener {
            activity?.also { act ->
                ArmsUtils.obtainAppComponentFromContext(act).extras().put("shareType", if (shareInfo.transaction == "Dynamic") 1 else 0)
                ArmsUtils.obtainAppComponentFromContext(act).extras().put("shareId", shareInfo.shareId)
                QQHelper.shareUrlToQQ(act, shareInfo.url, shareInfo.title, shareInfo.description, shareInfo.imageUrl.firstOrNull() ?: "https://assets.example/image/logo.png")
            }
            dismiss()
        }
        //分享QQ空间
        requireView().findViewById<LinearLayout>(R.id.share_qzone).setOnClickListener {
            activity?.also { act ->
                ArmsUtils.obtainAppComponentFromContext(act).extras().put("shareType", if (shareInfo.transaction == "Dynamic") 1 else 0)
                ArmsUtils.obtainAppComponentFromContext(act).extras().put("shareId", shareInfo.shareId)
                QQHelper.shareUrlToQZone(act, shareInfo.url, shareInfo.title, shareInfo.description, shareInfo.imageUrl.firstOrNull() ?: "https://assets.example/image/logo.png")
            }
            dismiss()
        }
        //分享新浪微博
        requireView().findViewById<LinearLayout>(R.id.share_weibo).setOnClickListener {
            activity?.also { act ->
                ArmsUtils.obtainAppComponentFromContext(act).extras().put("shareType", if (shareInfo.transaction == "Dynamic") 1 else 0)
                ArmsUtils.obtainAppComponentFromContext(act).extras().put("shareId", shareInfo.shareId)
                // A null or empty videoUrl shares the image list with null entries dropped.
                // Otherwise the video URL is shared instead of the images.
                if (shareInfo.videoUrl.isNullOrEmpty()) {
                    WeiBoHelper.shareDynamicToWeiBo(act, shareInfo.url, shareInfo.title, shareInfo.imageUrl.filterNotNull().toMutableList())
                } else {
                    WeiBoHelper.shareDynamicToWeiBo(act, shareInfo.url, shareInfo.title, shareInfo.videoUrl!!)
                }
            }
            dismiss()
        }
        //取消
        requireView().findViewById<TextView>(R.id.share_cancel).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * Stores the ShareInfo under "KEY_OBJECT", the key onCreate reads back with
         * getSerializable.
         */
        fun newInstance(shareInfo: ShareInfo): ShareDialog = ShareDialog().apply { arguments = bundleOf("KEY_OBJECT" to shareInfo) }
    }
}
