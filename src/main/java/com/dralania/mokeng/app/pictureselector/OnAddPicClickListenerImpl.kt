/*
 * Opens the PictureSelector gallery when the grid's add button is pressed and hands the picked
 * media to resultListener. Two lazily built style objects give the dark chat-like look; the crop
 * style reads the status-bar font flag from the picture style, so both keep the same setting.
 * chooseMode and selectionMode come from the constructor and decide which media are listed and
 * whether one or many may be picked, while the adapter's current data is passed as the existing
 * selection. Apart from the cached styles, nothing is kept between launches.
 */
package com.dralania.mokeng.app.pictureselector

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import com.dralania.mokeng.R

//功能：选图、选视频

//chooseMode,全部，只是图片，只是视频
//selectionMode,单选还是多选
class OnAddPicClickListenerImpl(
    private val activity: Activity
    , private val chooseMode: Int = PictureMimeType.ofImage()            //选择的媒体类型
    , private val selectionMode: Int = PictureConfig.MULTIPLE  //单选还是多选
    , private val adapter: GridImageAdapter? = null
    , private val resultListener: OnResultCallbackListener<LocalMedia>
) : GridImageAdapter.onAddPicClickListener {
    /**
     * Built once on first use by getPictureStyle or onAddPicClick and then reused; the colors are
     * resolved through the activity's resources at that moment.
     */
    private val mPictureParameterStyle: PictureParameterStyle by lazy {
        val s = PictureParameterStyle()

        // Left false here; the crop style below copies this flag rather than setting its own.
        s.isChangeStatusBarFontColor = false
        s.isOpenCompletedNumStyle = false
        s.isOpenCheckNumStyle = true
        // The status bar, title bar, navigation bar and the crop style all use this same color
        // string, so a color change must be made in each place.
        s.pictureStatusBarColor = Color.parseColor("#393a3e")
        s.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
        s.pictureContainerBackgroundColor = Color.parseColor("#000000")
        s.pictureTitleUpResId = R.drawable.picture_icon_wechat_up
        s.pictureTitleDownResId = R.drawable.picture_icon_wechat_down
        s.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval
        s.pictureLeftBackIcon = R.drawable.picture_icon_close
        s.pictureTitleTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
        s.pictureCancelTextColor = ContextCompat.getColor(activity, R.color.picture_color_53575e)
        s.pictureRightDefaultTextColor = ContextCompat.getColor(activity, R.color.picture_color_53575e)
        s.pictureRightSelectedTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
        // R and com.dralania.mokeng.R name the same class through the import, so the qualified and
        // unqualified forms here are interchangeable.
        s.pictureUnCompleteBackgroundStyle = com.dralania.mokeng.R.drawable.picture_send_button_default_bg
        s.pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg
        s.pictureAlbumStyle = R.drawable.picture_new_item_select_bg
        s.pictureCheckedStyle = com.dralania.mokeng.R.drawable.picture_wechat_num_selector
        s.pictureWeChatTitleBackgroundStyle = R.drawable.picture_album_bg
        s.pictureWeChatChooseStyle = R.drawable.picture_wechat_select_cb
        s.pictureWeChatLeftBackStyle = R.drawable.picture_icon_back
        s.pictureBottomBgColor = ContextCompat.getColor(activity, R.color.picture_color_grey)
        s.pictureCheckNumBgStyle = R.drawable.picture_num_oval
        s.picturePreviewTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
        s.pictureUnPreviewTextColor = ContextCompat.getColor(activity, R.color.picture_color_9b)
        s.pictureCompleteTextColor = ContextCompat.getColor(activity, R.color.picture_color_white)
        s.pictureUnCompleteTextColor = ContextCompat.getColor(activity, R.color.picture_color_53575e)
        s.picturePreviewBottomBgColor = ContextCompat.getColor(activity, R.color.picture_color_half_grey)
        s.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete
        s.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox
        s.pictureOriginalFontColor = Color.parseColor("#FFFFFF")
        s.pictureExternalPreviewGonePreviewDelete = true
        s.pictureNavBarColor = Color.parseColor("#393a3e")

        s
    }

    /**
     * Reading mPictureParameterStyle inside this initializer forces the picture style to be built
     * first.
     */
    private val mCropParameterStyle: PictureCropParameterStyle by lazy {


        val s = PictureCropParameterStyle(
            Color.parseColor("#393a3e"),
            Color.parseColor("#393a3e"),
            Color.parseColor("#393a3e"),
            Color.parseColor("#FFFFFF"),
            mPictureParameterStyle.isChangeStatusBarFontColor
        )

        s
    }

    /**
     * Returns the same cached instance on every call, so a caller that edits it also changes later
     * gallery launches.
     */
    override fun getPictureStyle(): PictureParameterStyle {
        return mPictureParameterStyle
    }

    /**
     * Each call starts a new selection; results come back later through resultListener, not as a
     * return value.
     */
    override fun onAddPicClick() {
        // The chain sets up one launch: at most 9 images and 1 video, 4 per row, camera and
        // preview on, cropping off, synchronous compression at quality 80, and adapter?.getData()
        // as the current selection, which is null when no adapter was given; video width/height
        // handling gets true below Android Q and false on Q and later, per SdkVersionUtils.
        PictureSelector.create(activity)
            .openGallery(chooseMode)
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_WeChat_style) //主题样式设置
            .isWeChatStyle(true) // 是否开启微信图片选择风格
            .isUseCustomCamera(true) // 是否使用自定义相机
            .setPictureStyle(mPictureParameterStyle)
            .setPictureCropStyle(mCropParameterStyle)
            .setPictureWindowAnimationStyle(
                PictureWindowAnimationStyle().apply {
                    ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out)
                }
            ) // 自定义相册启动退出动画
            .setRecyclerAnimationMode(2) // 列表动画效果
            .isWithVideoImage(false) // 图片和视频是否可以同选
            .isMaxSelectEnabledMask(true) // 选择数到了时，是否开启蒙层
            .setButtonFeatures(
                when(chooseMode) {
                    PictureMimeType.ofImage() -> 257//ONLY PICTURE
                    PictureMimeType.ofVideo() -> 258//ONLY VIDEO
                    else -> 259//BOTH
                }
            ) // 自定义拍照按钮状态,
            .maxSelectNum(9) // 最大图片选择数量 int
            .minSelectNum(1) // 最小选择数量 int
            .maxVideoSelectNum(1) // 视频最大选择数量
            .imageSpanCount(4) // 每行显示个数 int
            .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
            .closeAndroidQChangeWH(true) //如果图片有旋转角度则对换宽高
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q()) // 如果视频有旋转角度则对换宽高
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //横屏或竖屏选择
            .isOriginalImageControl(false) // 是否显示原图控制按钮
            .selectionMode(selectionMode) // 多选 or 单选
            .isSingleDirectReturn(true) // 单选模式下是否直接返回
            .isPreviewImage(true) // 是否可预览图片
            .isPreviewVideo(true) // 是否可预览视频
            .isCamera(true) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .isEnableCrop(false) // 是否裁剪
            .isCompress(true) // 是否压缩
            .compressQuality(80) // 压缩质量 int
            .synOrAsy(true) //同步true或异步false 压缩
            .isGif(true) // 是否显示gif图片
            .isOpenClickSound(false) // 是否开启点击声音
            .selectionData(adapter?.getData()) // 传入已选图片
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .forResult(resultListener)
    }
}
