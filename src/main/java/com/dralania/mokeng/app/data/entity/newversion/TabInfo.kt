/*
 * Immutable tab description whose proDefaultType, type and jumpType fields are plain Int codes.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class TabInfo(
        val id: String, // 标识
        val coverPic: String, // 是标识的封面
        val name: String, // 标识的名
        val proDefaultType: Int,
        val type: Int,
        val jumpType: Int
)
