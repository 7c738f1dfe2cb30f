/*
 * Holds a fragment count, three target numbers and rule text.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class CabinetFragment(
    val targetNum1: Int,
    val targetNum2: Int,
    val targetNum3: Int,
    val fragmentNum: Int,
    val rule: String
)
