/*
 * Immutable news entry carrying its text, formatted time, coordinate and author details.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class GameNews(
    val content: String,
    val newsFormatTime: String,
    val coordinate: String,
    val uId: String,
    val uName: String,
    val uAvatar: String,
    val m: Int,
)
