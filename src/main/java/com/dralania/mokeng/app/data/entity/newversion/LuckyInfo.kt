package com.dralania.mokeng.app.data.entity.newversion

/**
 * floatType 0 means a dynamic random range; 1 to 9 give 0.n, e.g. 3 gives 0.3.
 */
data class LuckyInfo(
    val oqNum: String,
    /**
     * 浮动范围0 动态随机  1 - 9 浮动范围是n的 0.n
     */
    val floatType: Int,
    /**
     * 浮动范围是n的 0.n
     */
    val floatNum: String,
    val rank: String,
    val rule: String
)
