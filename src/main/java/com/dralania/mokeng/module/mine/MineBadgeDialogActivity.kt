/*
 * Shows a badge-award screen for the first badge in a routed list, with an animated background and
 * the badge's name, intro, picture and reach time. Closing it opens the same route again with the
 * badges that are left, so a list of badges is shown one screen at a time. Share choices come back
 * as ShareEvent posts tagged "TAG_Share". Picture shares draw the content view into a bitmap or a
 * saved file, and the QQ shares ask for the write-storage permission first. The type field
 * remembers which QQ share was pending so onPermissionsGranted can finish it.
 */
package com.dralania.mokeng.module.mine

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.luck.picture.lib.tools.PictureFileUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.BadgeInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.ShareEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.mine_badge_dialog_activity.*

import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

@Route(path = "/PAGE/mine/badge/dialog")
class MineBadgeDialogActivity : MySupportActivity<IPresenter>(), EasyPermissions.PermissionCallbacks {

    /**
     * Filled by ARouter injection from the "KEY_LIST" extra; element 0 is the badge on screen and
     * the rest are shown by later instances of this activity.
     */
    @JvmField
    @Autowired(name = "KEY_LIST")
    var badgeList: MutableList<BadgeInfo>? = null
    /**
     * Holds the QQ share (2 or 3) that was waiting when the storage permission was requested;
     * onPermissionsGranted reads it back.
     */
    private var type = 2


    override fun initData(savedInstanceState: Bundle?) {
        // A null or empty list leaves nothing to show, so the activity closes before any view is
        // filled; the later !! reads rely on this check.
        if (null == badgeList || badgeList!!.isEmpty()) {
            finish()
            return
        }
        // The linear interpolator makes the background animation run at a constant rate.
        val animation = AnimationUtils.loadAnimation(this, R.anim.img_xz)
        val interpolator = LinearInterpolator()
        animation.interpolator = interpolator
        blindbox_congratulation_bg.startAnimation(animation)
        badge_name.text = badgeList!![0].name
        badge_count.text = badgeList!![0].intro
        GlideArms.with(activity).load(badgeList!![0].imgUrl).into(badge_pic)
        badge_reach.visibility = View.VISIBLE
        badge_term.visibility = View.GONE
        badge_time.text = badgeList!![0].reachTime
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.mine_badge_dialog_activity

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsLayoutOverlapEnable(true).statusBarView(com.zalrevel.oqwj.R.id.view)
                .transparentNavigationBar().init()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.blindbox_congratulation_finish -> {
                // For example, with three badges a tap removes the first, routes to a new instance
                // holding the other two, and closes this one; with one badge it only closes.
                if (badgeList!!.size > 1) {
                    badgeList!!.removeAt(0)
                    ARouter.getInstance().build("/PAGE/mine/badge/dialog")
                            .withObject("KEY_LIST", badgeList)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
                // Runs in both branches, so the next badge screen replaces this one instead of
                // stacking on top of it.
                finish()
            }
            // The target the user picks in this dialog is delivered back through shareClick.
            com.zalrevel.oqwj.R.id.badge_share -> {
                AppShareDialog.newInstance().show(supportFragmentManager, "Dialog_App_Share")
            }
        }
    }

    @Subscriber(tag = "TAG_Share")
    fun shareClick(event: ShareEvent) {
        // Type 0 shares a WeChat mini-program page carrying the stored user's invite code, or an
        // empty code when no user is stored. Types 1 and 4 share an in-memory bitmap of content.
        // Types 2 and 3 save content to a file and share that file to QQ.
        when (event.type) {
            0 -> {
                val userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?
                val url = badgeList!![0].imgUrl
                // When the first badge has no image URL, the mini-program share is skipped
                // silently.
                url?.let {
                    WeiXinHelper.shareToMiniWX(activity,
                            "/pages/badge/badge?incode=${userInfo?.inviteCode ?: ""}",
                            getString(R.string.get_achievement, badgeList!![0].intro, badgeList!![0].name),
                            it, it, "Other",
                            true)
                }
            }
            1 -> {
                WeiXinHelper.sharePicture(activity, 1, saveBitmap(content))
            }
            2 -> {
                // The QQ shares take a file path, so the image has to be written to storage first.
                if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                    val path = saveImage(content)
                    if (path.isNullOrEmpty()) {
                        showToast(R.string.save_picture_failed)
                    } else {
                        QQHelper.shareImageToQQ(activity, path, 2)
                    }
                } else {
                    // The permission result arrives later in a callback, so the chosen target is
                    // stored before the request is made.
                    type = 2
                    EasyPermissions.requestPermissions(this, "需要文件读写权限", 1, *mPerms)
                }
            }
            3 -> {
                if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                    val path = saveImage(content)
                    if (path.isNullOrEmpty()) {
                        showToast(R.string.save_picture_failed)
                    } else {
                        QQHelper.shareImageToQQ(activity, path, 1)
                    }
                } else {
                    type = 3
                    EasyPermissions.requestPermissions(this, "需要文件读写权限", 1, *mPerms)
                }
            }
            4 -> {
                WeiBoHelper.sharePicture(activity, saveBitmap(content))
            }
            else -> {
            }
        }
    }

    /**
     * 把View绘制到白色背景的bitmap并返回
     */
    private fun saveBitmap(v: View): Bitmap {
        // The bitmap takes the view's current laid-out width and height.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The view is filled with white first, so transparent areas come out white in the shared
        // image.
        canvas.drawColor(Color.parseColor("#FFFFFF"))
        v.draw(canvas)
        return bitmap
    }

    private fun saveImage(v: View): String? {
        // The output path comes from PictureFileUtils, and the file is created when the stream
        // opens.
        val filePath = PictureFileUtils.createFilePath(activity, null, "image/jpeg", null)
        val file = File(filePath)
        try {
            //创建一个Bitmap,格式是位图
            val bt = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            //创建一个画布
            val canvas = Canvas(bt)
            //把外面的View画到里面的画布中。
            v.draw(canvas)
            //指定一个文件输出流
            FileOutputStream(file).use { fileOS ->
                //压缩的格式是PNG,压缩的质量是100%
                bt.compress(Bitmap.CompressFormat.PNG, 100, fileOS)
                //清空流
                fileOS.flush()
            }
            // On success the absolute path is returned; any exception is logged and the method
            // falls through to return null, which callers turn into a save-failed toast.
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("生成预览图片失败：$e")
        }
        return null

    }

    private val mPerms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * The permission set is checked again before saving. Type 2 maps to QQ target 2 and type 3 to
     * target 1, matching shareClick.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (type) {
            2, 3 -> {
                if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                    val path = saveImage(content)
                    if (path.isNullOrEmpty()) {
                        showToast(R.string.save_picture_failed)
                    } else {
                        QQHelper.shareImageToQQ(activity, path, if (type == 2) 2 else 1)
                    }
                } else {
                    showToast("尚未赋予对应权限")
                }
            }
        }
    }

    /**
     * On denial a dialog is shown whose confirm button opens the app-details settings screen for
     * the package named below.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        MessageDialog.Builder(activity).setTitle("权限提示").setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        val localIntent = Intent()
                        localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        localIntent.data = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                        startActivity(localIntent)
                    }
                }).show()
    }

    /**
     * Left empty, so this activity sets no orientation of its own.
     */
    override fun initOrientation() {
    }
}
