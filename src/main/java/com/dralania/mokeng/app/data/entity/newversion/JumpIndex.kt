/*
 * Immutable record holding isJump and type as Int codes plus a targetId string.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class JumpIndex(val isJump: Int, val targetId: String, val type: Int)
