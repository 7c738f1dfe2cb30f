/*
 * Holds one task's counts and integer progress; it is Serializable, since serializing
 * AllianceTaskData also writes each task in its list.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class AllianceTaskInfo(
    /** 事件类别 */
    val type: Int,
    val title: String,
    val subTitle: String,
    val finishNum: String,
    val totalNum: String,
    val progress: Int
) : Serializable
