package com.dralania.mokeng.app.data.entity

/**
 * The JSON extra of a push notification: action/param/dealType are handed to PageUtils.actionJump;
 * pushId, when present, is reported as an "enter_from_push" event.
 */
data class Notification(
    val pushId: String? = null,
    val action: Int,
    val param: String,
    val dealType: Int = 0
)
