package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * An order (OrderService /order/getInfo). orderType: 10 presale, 20 spot, 30 reserve, 31 buy
 * demand, 40/50 blind box and ticket, ...; state: 101 unpaid, 121/122 balance due, 201 to ship,
 * 211 shipped, ...; money fields are in yuan. Every field is a var with a default because screens
 * also fill an empty OrderDetail() by hand before passing it on. sell is not sent by the server:
 * the order screen sets it when the user views the order as the seller. Serializable, as it is
 * passed to other screens.
 */
data class OrderDetail(
    var id: String = "",
    var orderCode: String = "",
    var pId: String = "",
    var pName: String = "",
    var pType: Int = 0,
    var coverPic: String = "",
    var skuId: String = "",
    var skuProperties: String = "",
    var protoId: String = "",
    var state: Int = 0,
    var orderType: Int = 0,
    var buyCounts: Int = 0,
    var orderMoney: Double = 0.0,
    var realOrderMoney: Double = 0.0,
    var reserveMoney: Double = 0.0,
    var supplementMoney: Double = 0.0,
    var balanceMoney: Double = 0.0,
    var couponMoney: Double = 0.0,
    var realRefundMoney: Double = 0.0,
    var baseOrderMoney: Double = 0.0,
    var baseReserveMoney: Double? = null,
    var transReserveMoney: Double? = null,
    var monthDepositMoney: Double = 0.0,
    var overdueMoney: Double = 0.0,
    var overdueExplain: String? = null,
    var transRate: String? = null,
    var expressType: Int = 0,
    var expressMoney: Double? = null,
    var expressCode: String? = null,
    var expressCompany: String? = null,
    // Compared with null by callers, but read without a check as well, hence non-null with a
    // default (Gson may still leave it null when the server omits it).
    var expressResult: ExpressResultBean = ExpressResultBean(),
    var reciver: String? = null,
    var mobile: String? = null,
    var address: String? = null,
    var fullAddress: String? = null,
    var addressEntity: AddressInfo? = null,
    var remark: String? = null,
    var remindMobile: String? = null,
    var createTime: String? = null,
    var payTime: String? = null,
    var payType: Int? = null,
    var payCode: String? = null,
    var surplusTime: Long = 0,
    var depositMokeng: Int = 0,
    var reserveCard: Int = 0,
    var canReserveCard: Int = 0,
    var exprIsPay: Int = 0,
    var shelfState: Int = 0,
    var afterSaleState: Int = 0,
    var unableAfterSaleText: String = "",
    var isAuth: Int = 0,
    var vipCodeId: String? = null,
    var vipCode: String? = null,
    var vipPic: String? = null,
    var transProId: String = "",
    var baseOrderId: String? = null,
    var baseAgentId: String? = null,
    var baseAgentUserId: String? = null,
    var baseAgentName: String? = null,
    var targetType: Int = 0,
    var targetId: String = "",
    var targetName: String? = null,
    var targetAvatar: String? = null,
    var targetVipLevel: Int = 0,
    var publishTargetId: String? = null,
    var userId: String = "",
    var userName: String? = null,
    var userAvatar: String? = null,
    var childOrderList: List<BlindBox> = emptyList(),
    var sell: Boolean = false
) : Serializable {

    val isSell: Boolean get() = sell

    // Java-style accessors that some callers use next to the properties.
    fun getpId(): String = pId

    fun getpName(): String = pName

    fun getpType(): Int = pType

    /** A child order of a blind-box (or gift) order. */
    data class BlindBox(
        val pName: String,
        val coverPic: String,
        val skuProperties: String,
        val orderMoney: Double,
        val buyCounts: Int,
        val protoId: String? = null
    ) : Serializable

    /** Tracking of the shipment (kuaidi100): company code com, number nu and the steps. */
    data class ExpressResultBean(
        var com: String? = null,
        var nu: String? = null,
        val message: String? = null,
        val data: List<DataBean> = emptyList()
    ) : Serializable {

        /** One tracking step; time and ftime are "yyyy-MM-dd HH:mm:ss". */
        data class DataBean(
            val context: String,
            val time: String? = null,
            val ftime: String
        ) : Serializable
    }
}
