package com.dralania.mokeng.app.data.entity

/**
 * An item of the "already got" strip of a blind box.
 */
data class BlindBoxExist(
    val imgUrl: String,
    val isGet: Int
)
