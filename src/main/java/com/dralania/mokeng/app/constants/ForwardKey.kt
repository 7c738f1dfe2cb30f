package com.dralania.mokeng.app.constants

/**
 * Kinds of content a request is made for.
 */
object ForwardKey {
    // recommendations for a prototype (ProtoInfo)
    const val TYPE_PROTO_INFO = 1
}
