/*
 * Holds one reply's text, images, author details and counters as a Serializable data class.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Only isPraise, praiseNum, replyNum and position can change after construction; smallUrls alone
 * is nullable and defaults to null when omitted.
 */
data class Reply(
        val id: String,
        val content: String,
        var isPraise: Int,
        var praiseNum: Int,
        var replyNum: Int,
        val createTimeStamp: Long,
        var position: Int,
        val imgUrl: String,
        val picUrls: List<String>,
        val smallUrls: List<String>? = null,
        val level: Int,
        val pName: String,
        val userId: String,
        val publishTargetId: String,
        val userAvatar: String,
        val userName: String,
        val userRole: Int,
        val superVip: Int,
        val avatarFrame: String
) : Serializable
