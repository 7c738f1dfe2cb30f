/*
 * Fast-sell payload whose transRate may be null, paired with BuyDemandSku entries.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class ProtoFastSell(val transRate:String?,val skuList: List<BuyDemandSku>)
