/*
 * Immutable record of one video task's title, subtitle and integer state.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuthorVideoCondition(
    val title: String,// 任务标题
    val subTitle: String,// 任务副标题
    val state: Int
)
