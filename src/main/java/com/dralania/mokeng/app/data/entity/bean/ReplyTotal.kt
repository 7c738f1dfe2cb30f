package com.dralania.mokeng.app.data.entity.bean

import com.dralania.mokeng.app.data.entity.newversion.Reply

/**
 * 评论数
 */
data class ReplyTotal(
    val total: Int,
    val records: List<Reply>
)
