package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Share" by the share sheet: type 0 WeChat, 1 WeChat moments, 2 QQ, 3 QZone,
 * 4 Weibo.
 */
class ShareEvent(val type: Int)
