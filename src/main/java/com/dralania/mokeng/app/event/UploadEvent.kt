package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Upload" when an OSS upload finished; errorMsg says why it failed.
 */
class UploadEvent(val isSuccess: Boolean, val errorMsg: String = "")
