package com.dralania.mokeng.app.data.entity

/**
 * Result of the version check (CommonService.checkVersion). isDownloadByUrl makes the update
 * dialog download apkUrl directly instead of opening the app market.
 */
data class VersionInfo(
    val isUpdate: Boolean,
    val isForceUpdate: Boolean,
    val isDownloadByUrl: Boolean = false,
    val nowNewVersion: String,
    val updateDescription: String,
    val apkUrl: String
)
