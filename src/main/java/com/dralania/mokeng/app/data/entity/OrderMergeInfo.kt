package com.dralania.mokeng.app.data.entity

/**
 * The unpaid balances of one seller, paid together on the fast-pay screen. isSelect (seller) and
 * ListBean.isSelect (order) are the screen's selection.
 */
data class OrderMergeInfo(
    val targetId: String,
    val targetName: String,
    var isSelect: Boolean = false,
    val list: List<ListBean> = emptyList()
) {
    /** One order of the seller; expressType 2 charges expressMoney. */
    data class ListBean(
        val id: String,
        val pName: String,
        val coverPic: String,
        val skuProperties: String,
        val buyCounts: Int,
        val orderMoney: Double,
        val reserveMoney: Double,
        val supplementMoney: Double,
        val expressType: Int,
        val expressMoney: Double,
        var isSelect: Boolean = false
    )
}
