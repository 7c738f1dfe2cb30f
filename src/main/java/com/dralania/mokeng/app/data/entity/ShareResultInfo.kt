package com.dralania.mokeng.app.data.entity

/**
 * Result of resolving a share password (CommonService.shareContent). No screen in the app reads
 * its fields.
 */
class ShareResultInfo
