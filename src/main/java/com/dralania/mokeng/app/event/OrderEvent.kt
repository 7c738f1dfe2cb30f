package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Order_Receive" by the order detail parts: type 1 or 2 says which action was done.
 */
class OrderEvent(val type: Int)
