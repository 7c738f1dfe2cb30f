package com.dralania.mokeng.app.data.entity

/**
 * The comments of an order (OrderService.orderCommentDetail). No screen in the app reads its
 * fields.
 */
class CommentTotal
