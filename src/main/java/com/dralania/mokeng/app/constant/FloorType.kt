/*
 * Int codes for floor layouts. They start at 1, so 0 matches no floor, and 6 and 7 are unused
 * between HorizontalViewpager and Tab.
 */
package com.dralania.mokeng.app.constant

@Retention(AnnotationRetention.SOURCE)
annotation class FloorType {
    companion object {
        const val Banner=1
        const val IconText=2
        const val HorizontalSquare=3 // 横向方形
        const val HorizontalRectangle=4 // 横向长方形
        const val HorizontalViewpager=5 // 横向滚动多个长方形
        const val Tab=8 // 快捷导航
        const val HotSell=9 // 热卖产品
        const val Vitality=10 // 活跃度榜单
        const val Lottery=11 // 抽奖
        const val TodayNew=12 // 今日新品
        const val NewPeopleWelfare=13 // 新人福利
        const val HotBanner=14 // 首页滚动banner
        const val Subject=15    // 系列专题
        const val PopularSelection=16   // 人气精选
        const val PeoplePlaying=17   // 多少人在玩
    }
}
