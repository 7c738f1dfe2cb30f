package com.dralania.mokeng.app.data.entity

/**
 * A page of replies (TopicService replyList/replyChildren).
 */
data class ReplyTotal(
    val records: List<Reply>
)
