package com.dralania.mokeng.app.utils.oss

import java.io.Serializable

/**
 * One file to upload: the local picPath goes to the object key serviceName ("image/…/….jpg").
 * width, height and mediaType (PictureSelector's type) describe it for the caller.
 */
data class PicUpLoadBean(
    var picPath: String? = null,
    var serviceName: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var mediaType: Int = 0
) : Serializable
