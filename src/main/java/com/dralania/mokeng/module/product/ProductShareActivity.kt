/*
 * Builds a product share card from a routed ProductShare and the cached user, then lets the user
 * send a snapshot of that card to social targets or save it to the device. initData fills the
 * card, starts a shrink animation and wires every share button, then calls request() to load the
 * user's counts, which later feed the WeChat title. The QQ and download buttons need storage
 * permission first. When it is missing, shareToQQ records which button asked, and
 * onPermissionsGranted later replays that action through saveImage.
 */
package com.dralania.mokeng.module.product

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.core.view.isGone

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserHomePageNum
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.ProductShare
import com.dralania.mokeng.app.utils.AnimUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.product_share_activity.*

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

@Route(path = "/PAGE/product/share")
class ProductShareActivity : MySupportActivity<IPresenter>(), EasyPermissions.PermissionCallbacks {

    // Remembers whether the pending permission request was for QQ sharing or for saving locally
    private var shareToQQ = false
    /**
     * Read from the keep-cache in initData; when null, request() sends the user to login instead
     * of loading counts.
     */
    private var userInfo: UserInfo? = null
    /**
     * Set only when getUserHomepageNum succeeds; until then the WeChat share title and the count
     * label fall back to "X".
     */
    private var mUserNum: UserHomePageNum? = null
    /**
     * Injected by ARouter from the extra named KEY_OBJECT; it stays uninitialized when the caller
     * passes nothing, which initData checks.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var productShare: ProductShare
    /**
     * The one permission checked before either file-writing path in saveImage runs.
     */
    private val mPerms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun initOrientation() {
    }

    /**
     * Returns the layout id that the base activity inflates; the synthetic view references below
     * depend on it.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_share_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reading an uninitialized lateinit would throw UninitializedPropertyAccessException, so
        // the screen closes before touching productShare.
        if (!::productShare.isInitialized) {
            finish()
            return
        }
        userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        product_share_price.text = productShare.price.toString().removeZero()
        // The deposit label is hidden when there is no reserve price; its text is still assigned
        // on the next line.
        ding.isGone = productShare.reservePrice == null
        ding.text = getString(R.string.deposit_unit) + productShare.reservePrice.toString().removeZero()
        wei.text = getString(R.string.full_amount_unit) + productShare.totalPrice.toString().removeZero()
        product_share_name.text = productShare.name
        product_share_sku.text = productShare.skuProperties
        GlideArms.with(activity).load(productShare.pic)
                .apply(RequestOptions().override(dp2px(200)).transform(CenterCrop(), RoundedCorners(dp2px(8))))
                .into(product_share_pic)
        // The stamp image depends only on showPayAll: the deal stamp when true, the reservation
        // stamp otherwise.
        GlideArms.with(activity).load(if (productShare.showPayAll) R.mipmap.ic_stamp_deal else R.mipmap.ic_stamp_reservation)
                .centerCrop()
                .into(product_share_pay_type)
        GlideArms.with(activity).load(userInfo?.avatar)
                .circleCrop()
                .into(product_share_avatar)
        // Shrinks the card to 70% on both axes around a pivot centred horizontally and 10% down
        // from its top, over 300 ms; fillAfter keeps it at the shrunk size afterwards.
        val scaleAnimation = ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.1f)
        scaleAnimation.duration = 300
        scaleAnimation.fillAfter = true
        product_share_capture_layout.startAnimation(scaleAnimation)
        AnimUtils.showOrGone(product_share_bottom_layout, true)
        share_cancel.setOnClickListener { finish() }
        // The bitmap is rendered from the card at click time, so it shows whatever the views hold
        // at that moment.
        share_friend.setOnClickListener { WeiXinHelper.sharePicture(activity!!, 1, saveBitmap(product_share_capture_layout)) }
        share_wechat.setOnClickListener {
            // Reads the cache again instead of using the userInfo field, so the invite code and
            // nickname come from the entry current at click time.
            val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
            WeiXinHelper.shareToMiniWX(activity!!,
                    "/pages/protoPages/targetDetail?pId=${productShare.id}&incode=${userInfo?.inviteCode
                            ?: ""}",
                    getString(R.string.collect_count, userInfo?.nickName, mUserNum?.ownProNum
                            ?: "X"),
                    "https://share.example/skip.html?goodsId=${productShare.id}&type=4",
                    productShare.pic, "Picture")
        }
        share_qq.setOnClickListener {
            // Sharing to QQ goes through a file on disk, so storage permission is needed; without
            // it the request is deferred and resumed in onPermissionsGranted.
            if (EasyPermissions.hasPermissions(activity!!, *mPerms)) {
                val path = saveImage(product_share_capture_layout, false)
                if (path.isNullOrEmpty()) {
                    showToast(R.string.save_picture_failed)
                    return@setOnClickListener
                }
                QQHelper.shareImageToQQ(activity!!, path, 2)
            } else {
                // Marks the pending request as QQ so the granted callback writes a file path
                // instead of a media-store image.
                shareToQQ = true
                EasyPermissions.requestPermissions(this, "需要文件读写权限", 1,
                        *mPerms)
            }
        }
        share_weibo.setOnClickListener { WeiBoHelper.sharePicture(activity!!, saveBitmap(product_share_capture_layout)) }
        share_download.setOnClickListener {
            if (EasyPermissions.hasPermissions(activity!!, *mPerms)) {
                val path = saveImage(product_share_capture_layout, true)
                if (path.isNullOrEmpty()) {
                    showToast(R.string.save_picture_failed)
                    return@setOnClickListener
                }
                showToast(R.string.save_picture_success)
                // Asks the media scanner to index the new file so that it shows up in gallery
                // apps.
                MediaScannerConnection.scanFile(activity, arrayOf(path), null, null)
            } else {
                // Marks the pending request as a local save, so the granted callback passes
                // save2Local = true.
                shareToQQ = false
                EasyPermissions.requestPermissions(this, "需要文件读写权限", 1,
                        *mPerms)
            }
        }
        request()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(com.zalrevel.oqwj.R.id.view)
                .transparentNavigationBar()
                .init()
    }

    private fun request() {
        // With no cached user, the nickname and count stay unfilled, and login navigation starts
        // instead.
        if (userInfo == null) {
            LoginNavigationCallbackImpl.login()
            return
        }
        product_share_nickname.text = userInfo!!.nickName
        // The request runs on the IO scheduler and results arrive on the main thread, so onNext
        // can set view text directly; map unwraps the response body to its result.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .getUserHomepageNum(userInfo!!.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .subscribe(object : ProgressSubscriber<UserHomePageNum>(activity, errorHandler) {
                    override fun onNext(userNum: UserHomePageNum) {
                        mUserNum = userNum
                        product_share_number.text = getString(R.string.collect_index, mUserNum?.ownProNum
                                ?: "X")
                    }
                })
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap at its current measured size. Bitmap.createBitmap
     * throws if width or height is zero, for example before layout.
     */
    private fun saveBitmap(v: View): Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Returns the path of a PNG rendered from v, or null when any step throws. With save2Local
     * true it writes to a media-store Uri and resolves that Uri to a path; with false it writes to
     * a file path made by PictureFileUtils.
     */
    private fun saveImage(v: View, save2Local: Boolean): String? {
        return if (save2Local) {
            // The uri may be null; the uri!! below sits inside the try, so a null uri ends as a
            // caught exception and a null return.
            val uri = MediaUtils.createImageUri(activity, null, null)
            try {
                val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(bitmap))
                BufferedOutputStream(contentResolver.openOutputStream(uri!!)).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.flush()
                }
                // Turns the content Uri into a filesystem path; callers need that path for
                // MediaScannerConnection.scanFile.
                PictureFileUtils.getPath(this, uri)
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.e("生成图片失败：$e")
                null
            }
        } else {
            val path = PictureFileUtils.createFilePath(activity, null, "image/jpeg", null)
            val file = File(path)
            try {
                val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(bitmap))
                FileOutputStream(file).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.flush()
                }
                // Callers treat a null or empty return as failure and show the save-failed toast.
                file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.e("生成图片失败：$e")
                null
            }
        }
    }

    /**
     * Forwarding the result to EasyPermissions is what makes onPermissionsGranted or
     * onPermissionsDenied run.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * On denial, shows a dialog whose confirm button opens the app-details settings screen, so the
     * user can grant the permission by hand.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        MessageDialog.Builder(activity!!)
                .setTitle("权限提示")
                .setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        val intent = Intent()
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        val uri = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                        intent.data = uri
                        startActivity(intent)
                    }
                })
                .show()
    }

    /**
     * Checks again for every entry in mPerms, since this callback can fire when only some were
     * granted. It then replays the deferred action: a QQ share when shareToQQ is true, otherwise a
     * local save with a media scan.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.hasPermissions(activity!!, *mPerms)) {
            val path = saveImage(product_share_capture_layout, !shareToQQ)
            if (path.isNullOrEmpty()) {
                showToast(R.string.save_picture_failed)
                return
            }
            if (shareToQQ) {
                QQHelper.shareImageToQQ(activity!!, path, 2)
            } else {
                showToast(R.string.save_picture_success)
                MediaScannerConnection.scanFile(activity, arrayOf(path), null, null)
            }
        } else {
            showToast("尚未赋予对应权限")
        }
    }

}
