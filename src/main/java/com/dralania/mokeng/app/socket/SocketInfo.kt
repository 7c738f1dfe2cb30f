package com.dralania.mokeng.app.socket

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A chat-room message of the MoLi chat socket, also stored locally (SocketInfoDao; customMessage
 * is stored as JSON by CustomMsgConverter). chatRoomId is "1", "2" or the alliance (union) id.
 * type is the row kind of the chat list: 0 and 3 text, 1 a prize, 4 an alliance notice. Every
 * field is a var with a default so the DAO can also build an empty one and fill it.
 */
data class SocketInfo(
    var id: String = "",
    var userId: String = "",
    var chatRoomId: String = "",
    var avatar: String? = null,
    var message: String? = null,
    var customMessageTitle: String? = null,
    var customMessage: SocketInfoMoLi = SocketInfoMoLi(),
    var type: Int = 0
) : MultiItemEntity {
    override fun getItemType(): Int = type
}
