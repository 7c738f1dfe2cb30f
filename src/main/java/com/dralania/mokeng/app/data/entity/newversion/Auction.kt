/*
 * Carries one auction's listing data as an immutable value object; all nine fields are non-null
 * and read-only, so changing one means building a new instance, for example with copy.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class Auction(
        val id: String,                  /* 拍卖ID */
        val name: String,                /* 艺品名称 */
        val coverPic: String,            /* 封面图 */
        val coverHeight: Int,            /* 封面图高度 */
        val coverWidth: Int,             /* 封面图宽度 */
        val nowPrice: Double,           /* 当前价格 */
        val state: Int,                 /* 当前状态 */
        val startTime: String,          /* 拍卖开始时间 */
        val endTime: String            /* 拍卖结束时间 */
)
