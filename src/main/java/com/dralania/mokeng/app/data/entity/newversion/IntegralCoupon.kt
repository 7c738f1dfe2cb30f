/*
 * Immutable record of one coupon: a Double amount, String id and name, and Int score, state,
 * couponType and limitBuy codes.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class IntegralCoupon(val amount: Double,
                          val id: String,
                          val name: String,
                          val score: Int,
                          val state: Int,
                          val couponType: Int,
                          val limitBuy: Int)
