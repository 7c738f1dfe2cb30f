/*
 * Holds alliance task totals and a task list; it is Serializable, and only isReceive can be
 * reassigned.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class AllianceTaskData(
    val donateDiamond: String,
    val totalScore: String,
    val totalDiamond: String,
    val effectDiamond: String,
    /** 领取状态 */
    var isReceive: Int,
    val taskList: MutableList<AllianceTaskInfo>
) : Serializable
