/*
 * Profile editing screen that turns avatar uploads, name taps and results from other screens into
 * presenter calls. An avatar tap runs AvatarClickListener, whose callback sets pic and starts
 * OssService. The "TAG_Upload" event then reaches uploadEvent, which builds the avatar URL from
 * pic.serviceName and calls updateUserInfo. Intro and nickname results arrive through
 * onActivityResult instead. showUserInfo renders the user data the presenter sends back.
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.UploadEvent
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.module.mine.di.DaggerMineEditComponent
import com.dralania.mokeng.module.mine.di.MineEditContract
import com.dralania.mokeng.module.mine.di.MineEditPresenter
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation

import kotlinx.android.synthetic.main.mine_activity_edit.*

import org.simple.eventbus.Subscriber

/**
 * Other screens open this activity through the router by this path string.
 */
@Route(path = "/PAGE/mine/edit")
class MineEditActivity : MySupportActivity<MineEditPresenter>(), MineEditContract.View {

    /**
     * The super call runs first, then the Dagger component is built with this view and the app
     * component and injects mPresenter, so the presenter is null until this has run.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerMineEditComponent.builder().view(this).appComponent(appComponent).build().inject(this)
    }

    /**
     * Wires the header back button, the avatar picker and the name tap.
     */
    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = "编辑资料"

        header_left.setOnClickListener { finish() }

        user_avatar.setOnClickListener(AvatarClickListener(this))
        // The name view's current text is trimmed of every leading and trailing character up to
        // and including the space, so control characters go too, e.g. " Tom\n" becomes "Tom".
        user_name.setOnClickListener {
            mPresenter?.editNameData(user_name.text.toString().trim { it <= ' ' })
        }
    }

    /**
     * Lazy, so the ContextCompat colour lookups run only on the first avatar tap, once the
     * activity exists; the crop style reads this same instance.
     */
    val mPictureParameterStyle by lazy {
        PictureParameterStyle().apply {
            isChangeStatusBarFontColor = false
            isOpenCompletedNumStyle = false
            isOpenCheckNumStyle = true

            // The same dark grey is reused for the title bar, the navigation bar and the crop
            // style's colours.
            pictureStatusBarColor = Color.parseColor("#393a3e")
            pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
            pictureContainerBackgroundColor = Color.parseColor("#000000")
            pictureTitleUpResId = R.drawable.picture_icon_wechat_up
            pictureTitleDownResId = R.drawable.picture_icon_wechat_down
            pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval
            pictureLeftBackIcon = R.drawable.picture_icon_close
            pictureTitleTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
            pictureCancelTextColor = ContextCompat.getColor(activity, R.color.picture_color_53575e)
            pictureRightDefaultTextColor = ContextCompat.getColor(activity, R.color.picture_color_53575e)
            pictureRightSelectedTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
            pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg
            pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg
            pictureAlbumStyle = R.drawable.picture_new_item_select_bg


            pictureWeChatTitleBackgroundStyle = R.drawable.picture_album_bg
            pictureWeChatChooseStyle = R.drawable.picture_wechat_select_cb
            pictureWeChatLeftBackStyle = R.drawable.picture_icon_back

            pictureBottomBgColor = ContextCompat.getColor(activity, R.color.picture_color_grey)
            //设置去预览字体颜色
            picturePreviewTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
            //设置不可预览字体颜色
            pictureUnPreviewTextColor = ContextCompat.getColor(activity, R.color.picture_color_9b)
            //设置完成字体颜色
            pictureCompleteTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
            //设置不可完成字体颜色
            pictureUnCompleteTextColor = ContextCompat.getColor(activity, R.color.picture_color_53575e)
            //设置预览底部背景色
            picturePreviewBottomBgColor = ContextCompat.getColor(activity, R.color.picture_color_half_grey)
            //设置外部预览界面删除按钮样式
            pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
            //设置原图按钮选择样式
            pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox
            //设置原图文字颜色
            pictureOriginalFontColor = Color.parseColor("#FFFFFF")

            pictureCheckNumBgStyle = R.drawable.picture_num_oval
            pictureCheckedStyle = R.drawable.picture_wechat_num_selector

            // Hides the delete button in the external preview screen.
            pictureExternalPreviewGonePreviewDelete = true
            pictureNavBarColor = Color.parseColor("#393a3e")
        }
    }

    /**
     * Passes the picture style's isChangeStatusBarFontColor, which is false, so the crop screen's
     * status bar font setting matches the gallery's.
     */
    val mCropParameterStyle by lazy {
        PictureCropParameterStyle(
                Color.parseColor("#393a3e"),
                Color.parseColor("#393a3e"),
                Color.parseColor("#393a3e"),
                Color.parseColor("#FFFFFF"),
                mPictureParameterStyle.isChangeStatusBarFontColor)
    }

    /**
     * Only RESULT_OK is handled. Edit sends a one-entry map keyed "intro" and Edit_Nick one keyed
     * "nickName", both taken from the "KEY_OBJECT" extra. Other request codes are ignored, and a
     * null data with RESULT_OK throws at the !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constants.RequestCode.Edit -> {
                    mPresenter?.updateUserInfo(LinkedHashMap<String, String>().apply {
                        put("intro", data!!.getStringExtra("KEY_OBJECT"))
                    })
                }
                Constants.RequestCode.Edit_Nick -> {
                    mPresenter?.updateUserInfo(LinkedHashMap<String, String>().apply {
                        put("nickName", data!!.getStringExtra("KEY_OBJECT"))
                    })
                }
            }
        }
    }

    /**
     * Set by AvatarResultCallback just before the upload starts; null until an image has been
     * picked.
     */
    var pic: PicUpLoadBean? = null
    @Subscriber(tag = "TAG_Upload")
    fun uploadEvent(event: UploadEvent) {
        if (event.isSuccess) {
            val params: MutableMap<String, String> = HashMap()
            // The avatar URL is the fixed bucket prefix plus the serviceName stored in pic. If a
            // success event arrives before any pick, pic!! throws.
            params["avatar"] = "https://avatar-bucket.example/${pic!!.serviceName}"
            mPresenter?.updateUserInfo(params)
        } else {
            // On failure, the event's errorMsg is shown as a toast through showMessage.
            showMessage(event.errorMsg)
        }
    }

    /**
     * 用于显示信息
     */
    override fun showMessage(message: String) {
        showToast(message)
    }

    /**
     * Returns the layout id that the base activity inflates.
     */
    override fun initView(savedInstanceState: Bundle?) = R.layout.mine_activity_edit

    override fun showUserInfo(userInfo: UserInfo) {
        // Loads the avatar URL as a circle cropped to dp2px(28) pixels, showing the default photo
        // both while loading and on error, then shows the nickname.
        GlideArms.with(activity)
                .load(userInfo.avatar)
                .apply(RequestOptions()
                        .placeholder(R.mipmap.mine_profile_photo_default)
                        .error(R.mipmap.mine_profile_photo_default)
                        .override(dp2px(28))
                        .transform(CropCircleTransformation(activity))
                )
                .into(user_avatar)
        user_name.text = userInfo.nickName
    }
}
