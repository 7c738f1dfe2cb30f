package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

//有求购的规格和货品列表
data class TransAndSpot(
    val product: BuyDemandDetail, //发布求购的货品
    val wantList: List<BuyDemandDetail>  //期望售出的货品
):Serializable
