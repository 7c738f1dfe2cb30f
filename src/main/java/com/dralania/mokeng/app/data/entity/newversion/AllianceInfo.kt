package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Serializable, so any non-null prize, prize2 or task value must also be Serializable, or writing
 * this object fails at runtime. Because intro and isJoin are var, changing them also changes
 * equals and hashCode.
 */
data class AllianceInfo(
        val id: String,
        val avatar: String,
        val name: String,
        var intro: String? = null,
        val leaderId: String,//唯一编码
        val newApply: Int, // 待处理申请 0或其他
        val nextScore: Int,//下级分所需要的最少积分
        val weekPit: Int,//本周活跃坑位
        val weekScore: Int, //周积分
        val personNum: Int, //战盟人数
        val personSize: Int, //战盟人数
        val totalPit: Int, //累计担任坑位
        val totalScore: Int,
        val prizeRemind: Int, // 如果 1达标，0 未达标
        val prize: AlliancePrizeStatus? = null,//当天奖励领取状态
        val prize2: AlliancePrizeStatus? = null,//七天奖励领取状态
        val firstJoin: Int, // 1代表第一次加入
        val applyId: String, //用户申请Id
        var isJoin: Int, //是否加入  0 表示加入  1表示申请加入  2表示都没有
        val messageRead: Int, //消息提醒 0 表示没有
        val matchFlag: Int, //是否允许战盟匹配 0 表示允许
        val diamondUnread: Int, //未领取礼物
        val task: AllianceTaskData? = null,//战盟任务
        val level: String,//战盟等级 --
        val rankNum: String,//战盟排行 --
        val totalRankNum: String,//战盟等级排行
        val memberInfo: AllianceMyRecord? = null,//个人信息
        val remark: String//战盟口号
) : Serializable {
        /**
         * A nested class holds no reference to the outer object, so it serializes on its own.
         */
        data class AllianceMyRecord(
                val rankNum: String,//个人排名
                val nowScore: String,
                val donateDiamond: String
        ) : Serializable
}
