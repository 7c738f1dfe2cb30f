/*
 * Immutable related item; price is kept as a String, not a number.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class SubjectRelation(
        val avatar: String,
        val collNum: Int,
        val id: String,
        val name: String,
        val price: String, // 现价
        val userName: String
)
