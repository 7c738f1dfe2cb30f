/*
 * Immutable record; only imgUrl is nullable, defaulting to null so callers may omit it.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceDiscussion(
    val id: String,
    val content: String,
    val createTimestamp: Long,
    val imgUrl: String? = null,
    val userAvatar: String,
    val userId: String,
    val userName: String,
    val state: Int
)
