package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * 联盟管理下的联盟数据
 *
 */
data class AllianceManager(val unionInfo: AllianceInfo,
                           val exp: String, //当前经验
                           val targetExp: String, //目标经验
                           val progress: Int, //进度
                           val isMax: Int, //是否到顶级
                           val maxPeople: String, //最大人数
                           val reach: Int, //是否可以提升休息
                           val condList: List<AllianceExpansionCond>, //提升条件列表
                           val userList: List<AllianceMember>): Serializable {//成员列表
}
