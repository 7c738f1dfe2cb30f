/*
 * Opens a single-image gallery with the camera button when the avatar view is tapped, styled from
 * the activity's lazily built picture and crop styles, with square cropping and compression turned
 * on. Only the last call, forResult, launches the selector; the calls before it just configure it.
 * The picked result goes to AvatarResultCallback, which reaches the activity back through this
 * listener.
 */
package com.dralania.mokeng.module.mine

import android.content.pm.ActivityInfo
import android.view.View

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.dralania.mokeng.R
import com.dralania.mokeng.app.pictureselector.GlideEngine

/**
 * Holds the edit activity so the result callback can reach both its context and its pic field
 * through this listener.
 */
class AvatarClickListener(val activity: MineEditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Reading mPictureParameterStyle and mCropParameterStyle below builds both lazy styles on
        // the first tap, and the crop style in turn reads the picture style.
        PictureSelector.create(activity.activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_WeChat_style)//主题样式设置

                .isWeChatStyle(true)
                .isUseCustomCamera(true)
                .setPictureStyle(activity.mPictureParameterStyle)
                .setPictureCropStyle(activity.mCropParameterStyle)
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle().apply {
                    // The same enter and exit pair is applied to every window transition of the
                    // selector.
                    ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out)
                })
                .setRecyclerAnimationMode(2)//列表动画效果
                .setButtonFeatures(257)

                .isMaxSelectEnabledMask(true)//增加根据maxSelectNum是否隐藏不可选图片蒙层
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)//如果裁剪后不需要获取新的宽高可以关闭
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//设置屏幕方向
                .isOriginalImageControl(false)//是否原图
                .selectionMode(1)
                .isPreviewImage(true)//是否预览
                .isCamera(true)//是否显示拍照按钮
                .isZoomAnim(true)//图片列表点击 缩放效果
                .isEnableCrop(true)
                .isCompress(true)
                .compressQuality(80)
                .synOrAsy(true)
                .withAspectRatio(1, 1)//裁剪比例
                .isGif(false)//gif
                .isOpenClickSound(false)//是否开启点击声音
                .minimumCompressSize(100)

                .rotateEnabled(true) //裁剪是否可旋转
                .forResult(AvatarResultCallback(this))
    }
}
