/*
 * Holds one order line: the product id and type, the chosen Sku, the delivery fee and the purchase
 * limits. It is Serializable so the whole object can be passed as one value.
 */
package com.dralania.mokeng.app.data.entity.bean

import com.dralania.mokeng.app.data.entity.newversion.Sku
import java.io.Serializable

/**
 *
 * <p>订单</p>
 */
data class ProtoOrder(
        val pId:String,
        /**商品类型*/
        val type:Int,
        /**选择的规格*/
        val sku: Sku,
        /**状态*/
        val state: Int = 0,
        /**快递方式*/
        val expressType: Int = 0,
        /**快递费*/
        var expressPrice:Double = 0.0,
        /***商品限购数量**/
        val limitBuy: Int = 0,
        /**商品是否参加VIP*/
        val fromVip: Boolean = false,
        val orderId:String? = null
) : Serializable{
        /**
         * Because buyCount is declared in the body, it starts at 0 and is left out of equals,
         * hashCode, toString and copy. It must be set after construction.
         */
        var buyCount = 0
}
