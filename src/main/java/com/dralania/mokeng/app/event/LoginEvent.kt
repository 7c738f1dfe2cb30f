package com.dralania.mokeng.app.event

import com.dralania.mokeng.app.data.entity.UserInfo

/**
 * Posted on "TAG_Login": LoginEvent(userInfo) after a login, LoginEvent(false) after a logout.
 * userInfo is set only when isSuccess is true.
 */
class LoginEvent(val isSuccess: Boolean) {
    lateinit var userInfo: UserInfo

    constructor(userInfo: UserInfo) : this(true) {
        this.userInfo = userInfo
    }
}
