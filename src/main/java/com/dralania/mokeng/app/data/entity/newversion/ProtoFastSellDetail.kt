/*
 * Immutable detail record for one fast-sell entry; every money value is a String except
 * realIncomeMoney, which is a Double.
 */
package com.dralania.mokeng.app.data.entity.newversion

/**
 * Field order matters, because data class positional construction and componentN destructuring
 * follow it.
 */
data class ProtoFastSellDetail(val skuPicture:String,
                               val protoName:String, val skuProperties:String,val skuPrice:String,
                               val maxSellPrice:String,val newDealPrice:String,val minSellPrice:String,val sellPrice:String,
                               val serviceCharge:String,val transRate:String,val expressMoney:String,val overdueMoney:String,
                               val realIncomeMoney:Double,val pId:String,val orderId:String,val overdueExplain:String,
                               val type:Int
                               )
