package com.dralania.mokeng.app.data.entity

/**
 * A followed user or fan. isFollow (0 none, 1/2 followed, 3 self) is replaced by the result of a
 * follow request; role picks the page opened for the user.
 */
data class FocusInfo(
    val id: String,
    val targetId: String? = null,
    val nickName: String,
    val avatar: String? = null,
    val avatarFrame: String? = null,
    val intro: String? = null,
    val role: Int,
    var isFollow: Int
)
