package com.dralania.mokeng.app.data.entity.newversion

/**
 * Price is kept as text; type holds one of the codes 1 to 5.
 */
data class PopularSelectionItem(
    val id: String, //商户id
    val name: String,   //名称
    val price: String,    //起售价格
    val avatar: String,     //图片
    val state: Int,   //状态
    val type: Int     ////1.抢购 2.竞拍 3.盲盒 4.寄售 5.二手

)
