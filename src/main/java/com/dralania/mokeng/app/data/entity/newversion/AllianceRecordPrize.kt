/*
 * Carries one alliance record's prize figures, all held as strings, with nested lists of titled
 * diamond entries and per-user rows.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AllianceRecordPrize(
    /** 排名 */
    val rankNum: String,
    /** 坑位 */
    val pitNum: String,
    /** 得分 */
    val score: String,
    /** 捐赠钻石数 */
    val donateDiamond: String,
    /** 钻石列表 */
    val diamondList: MutableList<RecordPrizeInfo>,
    /** 用户列表 */
    val userList: MutableList<RecordPrizeUser>
) {

    /**
     * One titled diamond amount; the amount is kept as text, not as a number.
     */
    data class RecordPrizeInfo(
        /** 标题 */
        val title: String,
        val diamond: String
    )

    /**
     * One user's row, with score and diamond kept as strings.
     */
    data class RecordPrizeUser(
        /** 用户ID */
        val userId: String,
        /** 用户名称 */
        val userName: String,
        /** 用户头像 */
        val userAvatar: String,
        /** 得分 */
        val score: String,
        /** 钻石数量 */
        val diamond: String
    )

}
