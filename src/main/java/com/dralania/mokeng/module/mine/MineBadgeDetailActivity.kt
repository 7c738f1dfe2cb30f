/*
 * Shows a swipeable set of badges fetched for the injected type and lets the user share a reached
 * badge. initData requests the list. When it arrives, it fills mList, attaches the pager adapter
 * and circle indicator, and jumps to the badge flagged isMax. The adapter draws each page as
 * reached (full colour image and time) or not reached (grayscale image and progress).
 * onPageSelected keeps shareItem and the share button in step with the current page. Share choices
 * arrive as ShareEvent through an event bus subscriber. The QQ paths need write-storage permission
 * and resume through onPermissionsGranted using shareType.
 */
package com.dralania.mokeng.module.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.QQHelper
import com.dralania.mokeng.app.WeiBoHelper
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.BadgeInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.ShareEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.AnimUtils
import com.dralania.mokeng.app.utils.CardTransformer
import com.dralania.mokeng.app.utils.GrayscaleTransformation
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ScaleCircleNavigator
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.mine_badge_detail_activity.*

import net.lucode.hackware.magicindicator.ViewPagerHelper

import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

@Route(path = "/PAGE/mine/badge/detail")
class MineBadgeDetailActivity : MySupportActivity<IPresenter>(), ViewPager.OnPageChangeListener, EasyPermissions.PermissionCallbacks {

    /**
     * The adapter's count, onPageSelected and the indicator all read this list, so it is refilled
     * before the adapter is attached.
     */
    val mList: MutableList<BadgeInfo> by lazy {
        mutableListOf<BadgeInfo>()
    }

    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type = 0
    /**
     * Holds the badge on the current page and is used by the mini-program share. It stays null
     * until a page is selected or an isMax badge is found, and in that case share type 0 does
     * nothing.
     */
    private var shareItem: BadgeInfo? = null
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Example: swiping to a badge with isReach 0 while the button is visible disables and animates
     * the button out. The early returns skip the animation when the button is already in the
     * target state.
     */
    override fun onPageSelected(position: Int) {
        shareItem = mList[position]
        if (mList[position].isReach == 1) {
            if (badge_share.visibility == View.VISIBLE) return
            badge_share.isEnabled = true
            AnimUtils.showOrGone(badge_share, true)
        } else {
            if (badge_share.visibility == View.GONE) return
            badge_share.isEnabled = false
            AnimUtils.showOrGone(badge_share, false)
        }
    }

    @delegate:SuppressLint("SetTextI18n")
    val mAdapter: PagerAdapter by lazy {
        object : PagerAdapter() {
            /**
             * Each page's key object is its inflated view, so a plain equality check is enough.
             */
            override fun isViewFromObject(view: View, obj: Any) = view == obj


            override fun getCount() = mList.size

            @SuppressLint("SetTextI18n")
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val inflate = ArmsUtils.inflate(activity, R.layout.mine_badge_detail_layout)
                inflate.findViewById<TextView>(R.id.badge_name).text = mList[position].name
                inflate.findViewById<TextView>(R.id.badge_count).text = mList[position].intro
                if (mList[position].isReach == 1) {
                    GlideArms.with(activity).load(mList[position].imgUrl).into(inflate.findViewById<ImageView>(R.id.badge_pic))
                    inflate.findViewById<ImageView>(R.id.badge_reach).visibility = View.VISIBLE
                    inflate.findViewById<TextView>(R.id.badge_term).visibility = View.GONE
                    inflate.findViewById<TextView>(R.id.badge_time).text = mList[position].reachTime
                } else {
                    Glide.with(activity).load(mList[position].imgUrl).apply(RequestOptions().transform(GrayscaleTransformation(activity))).into(inflate.findViewById<ImageView>(R.id.badge_pic))
                    inflate.findViewById<ImageView>(R.id.badge_reach).visibility = View.GONE
                    inflate.findViewById<TextView>(R.id.badge_term).visibility = View.VISIBLE
                    inflate.findViewById<TextView>(R.id.badge_term).text = "(" + mList[position].termNow + "/" + mList[position].term + ")"
                    inflate.findViewById<TextView>(R.id.badge_time).text = getString(R.string.not_get)
                }
                // The same view is added and returned so isViewFromObject can match it and
                // destroyItem can remove it.
                container.addView(inflate)
                return inflate
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

        }
    }

    /**
     * Returns the content layout id to the base activity instead of inflating it here.
     */
    override fun initView(savedInstanceState: Bundle?) = R.layout.mine_badge_detail_activity

    override fun initData(savedInstanceState: Bundle?) {
        // The listener is registered before any adapter exists, so onPageSelected also fires for
        // the jumps made after loading.
        viewPager.setPageTransformer(true, CardTransformer())
        viewPager.addOnPageChangeListener(this)
        // The network call runs on the io scheduler. Results are delivered on the main thread
        // because onNext touches views, and the lifecycle binding drops them once the activity
        // ends.
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .badgeDetail(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it -> it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<List<BadgeInfo>>(activity, errorHandler) {
                    override fun onNext(badges: List<BadgeInfo>) {
                        super.onNext(badges)
                        mList.clear()
                        mList.addAll(badges)
                        // A limit equal to the badge count keeps every page alive, so each page is
                        // instantiated once rather than again on every swipe.
                        viewPager.offscreenPageLimit = mList.size
                        viewPager.adapter = mAdapter
                        val navigator = ScaleCircleNavigator(activity)
                        navigator.circleCount = mList.size
                        navigator.setNormalCircleColor(Color.parseColor("#4D333333"))
                        navigator.setSelectedCircleColor(resources.getColor(R.color.custom_black))
                        navigator.setCircleClickListener(object : ScaleCircleNavigator.OnCircleClickListener {
                            override fun onClick(index: Int) {
                                viewPager.currentItem = index
                            }
                        })
                        magicIndicator.navigator = navigator
                        ViewPagerHelper.bind(magicIndicator, viewPager)
                        // Every badge flagged isMax moves the pager, so when several are flagged
                        // the last one wins. When none is flagged the pager stays on page 0 and
                        // this loop sets no shareItem.
                        for ((i,it) in mList.withIndex()) {
                            if (it.isMax == 1) {
                                viewPager.currentItem = i
                                shareItem = it
                                // The button is shown here without checking isReach on the flagged
                                // badge.
                                AnimUtils.showOrGone(badge_share, true)
                            }
                        }
                    }
                })
    }

    override fun initOrientation() {

    }

    /**
     * Sets dark status bar icons, keeps content clear of the bars, and makes the navigation bar
     * transparent.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .transparentNavigationBar()
                .init()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> {
                finish()
            }

            R.id.badge_share -> {
                // Only opens the share dialog. The channel itself is handled later in shareClick.
                AppShareDialog.newInstance().show(supportFragmentManager, "Dialog_App_Share")
            }


        }
    }

    /**
     * Type 0 shares to a WeChat mini-program, 1 sends a WeChat picture, 2 and 3 go to QQ with
     * different final arguments, and 4 goes to Weibo. Other values do nothing.
     */
    @Subscriber(tag = "TAG_Share")
    fun shareClick(event: ShareEvent) {
        when (event.type) {
            0 -> {
                // Reads stored user info only for its invite code. A missing user or code leaves
                // the path parameter blank.
                val userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?
                shareItem?.let {
                    // Nothing is shared without a current badge that has an image url, and that
                    // url fills both image arguments.
                    it.imgUrl?.let { url ->
                        WeiXinHelper.shareToMiniWX(activity,"/pages/badge/badge?incode=${userInfo?.inviteCode?:""}",
                                getString(R.string.get_achievement,shareItem?.intro,shareItem?.name),// 成就描述
                                url, url, "Other", true)
                    }
                }
            }
            1 -> {
                // Renders the content view to an in-memory bitmap, so no file or permission is
                // needed.
                WeiXinHelper.sharePicture(activity, 1, saveBitmap(content))
            }
            2 -> {
                // Without write permission, the type is stored in shareType so
                // onPermissionsGranted can finish the same share after the request with code 1.
                if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                    val data = saveImage(content)
                    if (data.isNullOrEmpty()) {
                        showToast(R.string.save_picture_failed)
                    } else {
                        QQHelper.shareImageToQQ(activity, data, 2)
                    }
                } else {
                    shareType = 2
                    EasyPermissions.requestPermissions(this, "需要文件读写权限", 1, *mPerms)
                }
            }
            3 -> {
                if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                    val data = saveImage(content)
                    if (data.isNullOrEmpty()) {
                        showToast(R.string.save_picture_failed)
                    } else {
                        QQHelper.shareImageToQQ(activity, data, 1)
                    }
                } else {
                    shareType = 3
                    EasyPermissions.requestPermissions(this, "需要文件读写权限", 1, *mPerms)
                }
            }
            4 -> {
                WeiBoHelper.sharePicture(activity, saveBitmap(content))
            }
        }
    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     * Drawing onto the canvas includes the view's padding.
     */
    private fun saveBitmap(v: View): Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        //新建立一个画布，把控件的padding也画到画布上
        val canvas = Canvas(bitmap)
        //通知view，绘制吧
        v.draw(canvas)
        return bitmap

    }
    /**
     * Draws the view like saveBitmap, then writes it as PNG to a path created through
     * PictureFileUtils. Any failure is logged and returns null, which callers report with the
     * save-failed toast.
     */
    private fun saveImage(v: View): String? {
        val fileTemp = File(PictureFileUtils.createFilePath(activity, null, "image/jpeg", null))
        try {
            val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            //新建立一个画布，把控件的padding也画到画布上
            val canvas = Canvas(bitmap)
            //通知view，绘制吧
            v.draw(canvas)
            //然后就把图片保存到文件里面即可
            val outputStream = FileOutputStream(fileTemp)
            // The inner finally closes the stream even when compress or flush throws. The outer
            // catch still turns that into a null result.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
            } finally {
                outputStream.close()
            }
            return fileTemp.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("生成预览图片失败：$e")
        }
        return null
    }

    /**
     * Defaults to 2. It is overwritten before each permission request and read only in
     * onPermissionsGranted.
     */
    private var shareType = 2
    /**
     * Only write-storage permission is required, and it is checked both before sharing and after a
     * grant.
     */
    private val mPerms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * The request code is ignored, and the permission is rechecked because the callback may report
     * a partial grant. shareType 2 maps to QQ argument 2 and 3 maps to 1, the same as shareClick.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (shareType == 2 || shareType == 3) {
            if (EasyPermissions.hasPermissions(activity, *mPerms)) {
                val data = saveImage(content)
                if (data.isNullOrEmpty()) {
                    showToast(R.string.save_picture_failed)
                } else {
                    QQHelper.shareImageToQQ(activity, data, if (shareType == 2) 2 else 1)
                }
            } else {
                showToast("尚未赋予对应权限")
            }
        }
    }

    /**
     * On confirm, the dialog opens the system details settings page for the package named in the
     * URI, where the user can grant the permission manually.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        MessageDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("该功能需要文件读写权限，点击确认后在权限管理处，开启相应权限")
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", "com.zalrevel.oqwj", null)
                        startActivity(intent)
                    }
                })
                .show()
    }
}
