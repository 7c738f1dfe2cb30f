/*
 * Pairs a type code with an avatar and text that both default to null.
 */
package com.dralania.mokeng.app.data.entity

data class VitalityRoll(
    val type: Int,
    val userAvatar: String? = null,
    val rollText: String? = null,
)
