package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Serializable, so every field must serialize too: each GameStation in a non-null stationList must
 * be Serializable, or writing throws NotSerializableException. stationList may be null.
 * hospitalPeople, upgradeCoin and singleTrainCoin are strings, not numbers.
 */
data class CastleInfo(//城堡升级信息，
    val type: Long,//城堡类型
    val level: Int,//城池等级
    val limitPeople: Int,//城堡 城市人口
    val totalPeople: Int,//总的
    val restPeople: Int,//剩余
    val hospitalPeople: String,//医院
    val fightPeople: Int,//正在战斗人数
    val trainPeople: Int,//正在训练人数

    val upgradeState: Int,//升级城堡状态
    val trainState: Int,//训练状态

    val upgradeEndSecond: Long,//升级结束时间  秒为单位
    val upgradeStartTime: Long,//升级开始时间戳
    val upgradeEndTime: Long,//升级结束时间戳

    val trainEndSecond: Long,//训练结束时间  秒为单位
    val trainStartTime: Long,//训练开始时间戳
    val trainEndTime: Long,//训练结束时间戳

    val cureSafeNum:Int,//城堡正在治疗的民事兵人数
    val cureFightNum:Int,//城堡正在治疗的城管人数
    val cureThiefNum:Int,//城堡正在治疗的匪兵人数

    val waitCureSafeNum:Int,//等待治疗的民事兵人数
    val waitCureFightNum:Int,//等待治疗的城管人数
    val waitCureThiefNum:Int,//等待治疗的匪兵人数

    val upgradeCoin:String,//升级消耗金币
    val upgradeAfterPeoNum:Int,//升级完人口数量


    val singleTrainCoin:String,//单人训练
    val stationList: List<GameStation>?,//驻地列表

    val upgradeProgress: Int,//升级进度
    val trainProgress: Int//训练进度


) : Serializable
