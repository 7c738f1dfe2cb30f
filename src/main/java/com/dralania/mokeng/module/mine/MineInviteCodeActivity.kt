/*
 * Shows the current user's avatar and five-character invite code, and shares a snapshot of the
 * on-screen content view through the WeChat, QQ and Weibo helpers. initData reads the user from
 * the app-wide cache and closes the screen if there is no user or no invite code. The share button
 * opens AppShareDialog, and the chosen target comes back as a ShareEvent tagged "TAG_Share" to
 * shareClick. WeChat and Weibo targets get an in-memory bitmap, while the QQ targets first need
 * write permission so the snapshot can be saved to a file. When that permission is missing, the
 * pending target is kept in type so onPermissionsGranted can finish the share, and a denial offers
 * a dialog that opens the app settings page.
 */
package com.dralania.mokeng.module.mine

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.ShareEvent
import com.dralania.mokeng.app.showToast
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import java.io.File
import java.io.FileOutputStream

import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

/**
 * Registered under this router path so other screens can open it through ARouter.
 */
@Route(path = Constants.PageRouter.Mine_Invite_Code)
class MineInviteCodeActivity : MySupportActivity<IPresenter>(), EasyPermissions.PermissionCallbacks {

    /**
     * Set once in initData; the later !! uses depend on initData finishing the activity whenever
     * this is null.
     */
    private var userInfo: UserInfo? = null

    override fun initData(savedInstanceState: Bundle?) {
        // The cast is to a nullable type, so a missing cache entry yields null instead of
        // throwing.
        userInfo = ArmsUtils.obtainAppComponentFromContext(activity).extras()[IntelligentCache.getKeyOfKeep("UserInfo")] as UserInfo?
        if (userInfo == null) {
            showToast(R.string.params_error)
            finish()
            return
        }
        if (TextUtils.isEmpty(userInfo!!.inviteCode)) {
            showToast(R.string.not_got_your_invitation_code)
            finish()
            return
        }
        GlideArms.with(activity)
                .load(userInfo!!.avatar).placeholder(R.mipmap.img_default_square)
                .error(R.mipmap.img_error_square)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(findViewById<ImageView>(R.id.user_avatar))
        try {
            // Each box shows one character, and a short code throws partway through. For example,
            // with "AB3" the first three boxes get "A", "B" and "3", then substring(3, 4) throws
            // and the last two keep their layout text. Characters after the fifth are never shown.
            findViewById<TextView>(R.id.invite_one).text = userInfo!!.inviteCode!!.substring(0, 1)
            findViewById<TextView>(R.id.invite_two).text = userInfo!!.inviteCode!!.substring(1, 2)
            findViewById<TextView>(R.id.invite_three).text = userInfo!!.inviteCode!!.substring(2, 3)
            findViewById<TextView>(R.id.invite_four).text = userInfo!!.inviteCode!!.substring(3, 4)
            findViewById<TextView>(R.id.invite_five).text = userInfo!!.inviteCode!!.substring(4, 5)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.mine_invite_code_activity
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).fitsLayoutOverlapEnable(true).statusBarView(R.id.view)
                .transparentNavigationBar().init()
    }

    @OnClick(R.id.header_left, R.id.share)
    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            // The dialog's choice is delivered later as a ShareEvent to shareClick, not returned
            // here.
            R.id.share -> AppShareDialog.newInstance().show(supportFragmentManager, "Dialog_App_Share")
        }
    }

    /**
     * Receives only events posted with this exact tag.
     */
    @Subscriber(tag = "TAG_Share")
    fun shareClick(event: ShareEvent) {
        when (event.type) {
            // Types 0 and 1 differ only in the second argument given to WeiXinHelper. The bitmap
            // stays in memory, so no storage permission is checked.
            0 -> WeiXinHelper.sharePicture(activity, 0, saveBitmap(findViewById(R.id.content)))
            1 -> WeiXinHelper.sharePicture(activity, 1, saveBitmap(findViewById(R.id.content)))
            2 -> {
                // QQ sharing takes a file path, so the snapshot must be written to storage first,
                // which needs the permission in mPerms.
                if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                    val imagePath = saveImage(findViewById(R.id.content))
                    if (imagePath != null && !imagePath.isEmpty())
                        QQHelper.shareImageToQQ(activity, imagePath, 2)
                    else
                        showToast(R.string.save_picture_failed)
                } else {
                    // Remembers the pending target so onPermissionsGranted can resume the same
                    // share after the user grants access.
                    type = 2
                    EasyPermissions.requestPermissions(this, "需要文件读写权限", 1, *mPerms)
                }
            }
            3 -> {
                if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                    val imagePath = saveImage(findViewById(R.id.content))
                    if (imagePath != null && !imagePath.isEmpty())
                        QQHelper.shareImageToQQ(activity, imagePath, 1)
                    else
                        showToast(R.string.save_picture_failed)
                } else {
                    type = 3
                    EasyPermissions.requestPermissions(this, "需要文件读写权限", 1, *mPerms)
                }
            }
            4 -> WeiBoHelper.sharePicture(activity, saveBitmap(findViewById(R.id.content)))
        }
    }

    /**
     * Draws the view at its current laid-out size. A width or height of zero makes createBitmap
     * throw, and nothing here catches it.
     */
    private fun saveBitmap(v: View): Bitmap {
        val bm = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        v.draw(canvas)
        return bm
    }

    private fun saveImage(v: View): String? {
        // Built outside the try block, so an exception while creating the path reaches the caller
        // instead of becoming null.
        val file = File(PictureFileUtils.createFilePath(activity, null, "image/jpeg", null))
        try {
            val bm = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            v.draw(canvas)
            // use closes the stream even when compress throws, and the catch below then returns
            // null.
            FileOutputStream(file).use { output ->
                bm.compress(Bitmap.CompressFormat.PNG, 100, output)
                output.flush()
            }
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("生成预览图片失败：$e")
            return null
        }

    }

    private val mPerms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * 0 means no pending QQ share; set only to 2 or 3 in shareClick.
     */
    private var type: Int = 0

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // requestCode is not checked, so any grant while type is 2 or 3 triggers the share.
        if (type == 2 || type == 3)
            if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                val imagePath = saveImage(findViewById(R.id.content))
                if (imagePath != null && !imagePath.isEmpty())
                    // Uses the same mapping as shareClick: type 2 passes 2 and type 3 passes 1.
                    QQHelper.shareImageToQQ(activity, imagePath, if (type == 2) 2 else 1)
                else
                    showToast(R.string.save_picture_failed)
            } else
                showToast("尚未赋予对应权限")
    }

    /**
     * Shown on every denial. Confirming opens the system application-details settings screen for
     * the package named in the URI.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        MessageDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                        intent.data = uri
                        startActivity(intent)
                    }
                })
                .show()
    }
}
