package com.dralania.mokeng.app.data.entity

/**
 * A comment (TopicService.commentList). No screen in the app reads its fields.
 */
class CommentInfo
