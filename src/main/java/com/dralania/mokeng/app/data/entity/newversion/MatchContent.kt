/*
 * Serializable list row for a multi-type adapter, where the type field selects the head, body or
 * tail layout.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class MatchContent(
    val img: String,
    val content: String,
    /**
     * 1：头部
     * 2：身体
     * 3：尾部
     */
    val type: Int,
    /**
     * 累计砖石
     */
    val totalDiamond: String,
    /**
     * 本次战力
     */
    val newDiamond: String
) : Serializable, MultiItemEntity {
    /**
     * Passes type through unchanged as the adapter's view type.
     */
    override fun getItemType(): Int {
        return type
    }
}
