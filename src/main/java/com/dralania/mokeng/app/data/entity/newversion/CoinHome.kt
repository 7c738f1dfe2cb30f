package com.dralania.mokeng.app.data.entity.newversion

/**
 * Only userCoinNum is an Int; the other fields are strings, parsed before arithmetic.
 */
data class CoinHome(

    val userCoinNum: Int,//我的金币数量

    val todayIncome: String,//今日金币总产量
    val totalIncome: String,//总产量
    val pitNum: String,//收益坑位数量/总坑位数量
    val signNum: String,//签到总金币
    val receiveToday: String//今日是否领取签到
)
