package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Pay" when an order was paid. isTicket marks a ticket order, isJumpDetail that the
 * paid order is to be shown even when several were bought; skuId is the sku bought.
 */
class PaySuccessEvent(
    orderId: String?,
    val isTicket: Boolean,
    val isJumpDetail: Boolean,
    val buyCount: Int,
    val skuId: String?
) {
    /** The paid order; posters may only have a nullable id at hand, read as "" then. */
    val orderId: String = orderId ?: ""
}
