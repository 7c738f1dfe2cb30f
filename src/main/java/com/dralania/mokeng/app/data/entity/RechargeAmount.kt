/*
 * One recharge amount option, Serializable, whose check flag alone is mutable.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

data class RechargeAmount(

    val id: String,

    val name: String,

    val money: String,

    var check: Boolean,

    ) : Serializable
