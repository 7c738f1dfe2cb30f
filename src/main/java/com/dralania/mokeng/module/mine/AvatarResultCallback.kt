/*
 * Takes the selector's result and stores the first image's cropped path and remote name in the
 * activity's pic field. It then starts the upload service with that one entry, and the activity
 * reads pic again when the upload event arrives.
 */
package com.dralania.mokeng.module.mine

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.dralania.mokeng.app.utils.oss.OssService
import com.dralania.mokeng.app.utils.oss.PicUpLoadBean
import com.dralania.mokeng.app.webDirs

class AvatarResultCallback(private val listener: AvatarClickListener) : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {}

    override fun onResult(result: MutableList<LocalMedia>) {
        // An empty selection leaves pic unchanged and starts no upload.
        if (result.size == 0) return
        val context = listener.activity.activity
        val pictures = arrayListOf<PicUpLoadBean>()
        listener.activity.pic = PicUpLoadBean().apply {
            val webDir = webDirs(result[0], listener.activity.activity, "image/avatar")
            // cutPath is the cropped file, since the click listener enables cropping.
            picPath = result[0].cutPath
            serviceName = webDir
            pictures.add(this)
        }
        OssService.startService(context, pictures)
    }
}
