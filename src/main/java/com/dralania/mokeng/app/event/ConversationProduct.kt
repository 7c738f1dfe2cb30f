package com.dralania.mokeng.app.event

import java.io.Serializable

/**
 * The product a chat is about, handed to the chat page (and posted on "TAG_Rong_Order"). type
 * tells what kind of product it is (0 product, 6 bounty, 8 buy demand, 10 trade, ...).
 */
data class ConversationProduct(
    val id: String?,
    val title: String?,
    val price: Double,
    val image: String?,
    val type: Int
) : Serializable
