package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.RedPoint

/**
 * Only businessPoint may be null; the order point lists are always required. The switches and
 * flags are 0/1 integers rather than Booleans.
 */
data class PersonalHome constructor(
    val orderBuyPoint: List<RedPoint>, //订单购买相关几角红点 ：0 未支付,1 待发货,2 已发货,3 未交易
    val orderSellPoint: List<RedPoint>, //订单出售相关几角红点 ：0 待收货,1 已售出,2 待起拍,3 上拍中
    val businessPoint: List<RedPoint>?, //商家工作台相关几角红点 ：0 订单管理,1 智能排单,2 微信审核,3 好评识别
    val badgePoint: Int, //徽章背包是否有红点：0 无,1 有
    val wqkSwitch: Int, //0 下线 1 上线
    val auctionSwitch: Int, //0 下线 1 上线
    val lotterySwitch: Int,  //0 下线 1 上线
    val businessSwitch: Int,  //0 下线 1 上线
    val unionText: String, //个人主页钱包后面的文字
    val haveBuff: Int, //是否有已激活的加成道具 0:没有 1:有
    val propNum: Int //道具数量；
)
