package com.dralania.mokeng.app.data.entity

/**
 * Counters of a user's home page; ownProNum is the number of products the user owns.
 */
data class UserHomePageNum(
    val ownProNum: Int
)
