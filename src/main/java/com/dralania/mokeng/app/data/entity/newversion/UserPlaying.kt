package com.dralania.mokeng.app.data.entity.newversion

/**
 *      desc   : 在玩,在聊
 */
data class UserPlaying(

    val coverPic: String,
    val id: String,
    val name: String,
    val type: Int,
    val content: String)
