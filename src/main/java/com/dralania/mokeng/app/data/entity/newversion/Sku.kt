package com.dralania.mokeng.app.data.entity.newversion

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * isSuperVip reads inversely to its name: 0 means purchasable, 1 means not purchasable.
 */
data class Sku(
    val id: String,//skuID
    val skuProperties: String,
    val skuPicture: String,//sku图片url
    val isVip: Int = 0,//是否vip商品：1是 0否
    val reserveNum: Int = 0,//预约数量
    val availableStock: Int = 0,//可用库存
    val reserveState: Int = -1,//预约状态 0.待预订 4.锁定一小时 5.锁定24小时 6.锁定48小时 7.锁定72小时 -1.未预订
    val price: Double,//价格
    val reservePrice: Double,//需要支付价格
    val supplementPrice: Double? = null,//补充支付价格
    val isSuperVip: Int = 0,//是否是尊享会员 0，即可购买 1，不可购买
    var last: Boolean = false,
    var productName: String,
    var productId: String = "",
    var state: Int = 2,//1成色 2现货 3预约 4无货 5预售 12预计发货
    var selected: Boolean = false,
    var overTime: Int = 0,
    var protoId: String? = null,
    var oldPrice: Double? = null,
    val reserveCard: Int = 0,
    val oqThreshold: Double? = null,
    val baseReservePrice: Double? = null
) : MultiItemEntity, Serializable {
    /**
     * Always 2, so a multi-type adapter gives every Sku the same view type whatever its state or
     * selection.
     */
    override fun getItemType(): Int = 2
}
