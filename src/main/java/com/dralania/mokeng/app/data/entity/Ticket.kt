/*
 * Immutable ticket record; every field is a String except the Int state.
 */
package com.dralania.mokeng.app.data.entity

data class Ticket(
    val address: String,
    val intro: String,
    val name: String,
    val picUrl: String,
    val skuName: String,
    val state: Int,
    val ticketCode: String,
    val useDate: String
)
