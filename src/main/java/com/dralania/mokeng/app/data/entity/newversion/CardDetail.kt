package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.LuckType

//卡片详情
data class CardDetail(
    var skuId: String,
    val rare: Int,//稀有度
    var isWant: Int,//是否已求购
    var wantNum: Int,//求购次数
    val cardList: List<LuckType>,//同类卡
    val wantList: MutableList<CardBuy>? = null
)
