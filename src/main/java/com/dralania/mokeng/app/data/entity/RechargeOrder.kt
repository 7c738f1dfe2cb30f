/*
 * Immutable pair of an order id and its order money as text.
 */
package com.dralania.mokeng.app.data.entity

data class RechargeOrder(

    val id: String,

    val orderMoney: String,

    )
