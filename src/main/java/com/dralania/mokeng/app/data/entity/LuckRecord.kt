/*
 * Holds one record as an immutable data class whose equals, hashCode and copy cover all eleven
 * properties.
 */
package com.dralania.mokeng.app.data.entity

/**
 * Only childType has no default, so every caller must pass it.
 */
data class LuckRecord(
        val userId: String? = null,
        val userAvatar: String? = null,
        val userName: String? = null,
        val skuProperties: String? = null,
        val childType: Int,
        val createTimeStamp: Long? = null,
        val createTime: String? = null,
        val createTimeMinStr: String? = null,
        val targetName: String? = null,
        val remark: String? = null,
        val pId: String? = null

)
