/*
 * Serializable data holder for a card-draw detail: product, user balances, draw type codes, rate
 * texts and lists of SKUs, card types and pits. Only isColl and isFree are var, so the favourite
 * and free flags can change after creation.
 */
package com.dralania.mokeng.app.data.entity

import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import java.io.Serializable

/**
 * Java serialization succeeds only if every nested type held here is serializable too.
 */
data class LuckDetail(
    val id:String? = null,
    val userId:String? = null,
    val userName:String? = null,
    val coverPic:String,
    val name:String? = null,
    val totalStock:Int,
    val totalStockAll:Int,
    val presentPrice:Double,
    var isColl:Int,//收藏：0未收藏，1已收藏
    val userMoney:Double,
    //我的碎片数
    val fragmentNum:Int,
    val skuList: MutableList<LuckType>,//抽卡类型
    val cardTypeList: MutableList<AuctionProductType>,//抽卡类型
    val subTitle:String,
    val description:String,
    val isTicket:Int,//是否使用门票 1是，0否
    val ticketTemplateId:String,//门票id
    //抽卡类型 0:通用，1：升星，2：十连，3：四次保底，4：六次保底  5：单独砸蛋卡牌（格式{"A":"圆鼠","C":"qq"}） 6:钻石抽卡,7:钻石升降级
    val type:Int,
    val childType:Int,//1:升星类型 2：道具类型
    var isFree:Int,//1免费
    val spRate: String? = null,//SP概率获取次数
    val sRate: String? = null,//S概率获取次数
    val aRate: String? = null,//A概率获取次数
    val bRate: String? = null,//B概率获取次数
    val cRate: String? = null,//C概率获取次数
    val userDiamond: Double,//用户钻石数量
    val diamondNum: Double,//钻石支付金额升级：升级所需钻石，抽卡：第一次抽卡所需钻石
    val diamondPrice: Double,//钻石价格:升级后的价格，抽卡：第二次起所需钻石
    val isDiamond: Int,//1:钻石
    val kingUser: KingUser? = null,
    val bigKingUser: KingUser? = null,
    val isKing: Int,
    val isDsl: Int,//是否独赏 0无1有
    val isShowRecord: Int,//'是否展示抽卡记录：0:否，1：是',
    val shareRule: String? = null,//分享赢得好友 享受 1% 礼金奖励
    val shareText:String,
    val pitList:MutableList<PitInfo>,
    val product: TreeProduct
): Serializable {
    @JvmName("isColl_2") fun isColl() = isColl
    /**
     * Writes the var directly, e.g. setColl(1) marks the item collected.
     */
    @JvmName("setColl_2") fun setColl(isColl: Int) { this.isColl = isColl }
    @JvmName("isTicket_2") fun isTicket() = isTicket
    /**
     * Returns the raw Int, where 1 means free.
     */
    @JvmName("isFree_2") fun isFree() = isFree
    @JvmName("isKing_2") fun isKing() = isKing
    @JvmName("isShowRecord_2") fun isShowRecord() = isShowRecord
}
