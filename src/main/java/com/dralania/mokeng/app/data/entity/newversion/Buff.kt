/*
 * Holds one immutable record of an action code and four text fields.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class Buff(
        val action: Int,
        val des: String,
        val intro: String,
        val surplusTime: String,
        val param: String
)
