/*
 * Immutable record of one right: title, intro, level and two integer codes.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuthorRight(
    val title: String,//权益名
    val intro: String,//简介
    val level: String,
    val lock: Int,
    val action: Int
)
