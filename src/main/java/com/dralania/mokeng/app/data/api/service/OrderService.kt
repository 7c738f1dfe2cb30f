/*
 * Declares the order-related HTTP endpoints that Retrofit turns into calls: placing orders of
 * several kinds, cancelling, confirming and deleting them, refunds, comments, postage and
 * delivery, recovery, deposits, card inventory, recharge and after-sale. Each method returns an
 * RxJava Observable of CommonResponse, so with Retrofit's RxJava adapter no request is sent until
 * something subscribes. POST methods carry @FormUrlEncoded because Retrofit rejects @Field and
 * @FieldMap without it. Methods taking a Map send whatever keys the caller puts in it, so field
 * names for those requests are set at the call site. Both transferList overloads hit the same
 * path, and the no-argument one sends no query parameters.
 */
package com.dralania.mokeng.app.data.api.service

import com.dralania.mokeng.app.data.entity.AfterSaleInfo
import com.dralania.mokeng.app.data.entity.BlindBoxCabinet
import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.data.entity.CommentTotal
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.data.entity.OrderListInfo
import com.dralania.mokeng.app.data.entity.OrderMergeInfo
import com.dralania.mokeng.app.data.entity.OrderRefundDetail
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.PostBean
import com.dralania.mokeng.app.data.entity.RechargeOrder
import com.dralania.mokeng.app.data.entity.TransferInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.CabinetCard
import com.dralania.mokeng.app.data.entity.newversion.CardDetail
import com.dralania.mokeng.app.data.entity.newversion.CardListInfo
import com.dralania.mokeng.app.data.entity.newversion.CardRecoverTips
import com.dralania.mokeng.app.data.entity.newversion.Deposit
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface OrderService {

    /**
     * 增加订单
     */
    @FormUrlEncoded
    @POST("/order/addOrder")
    fun orderAdd(@FieldMap map: Map<String, Any>): Observable<CommonResponse<OrderReturn>>

    /**
     * 订单补款
     */
    @FormUrlEncoded
    @POST("/order/addSupplementOrder")
    fun orderSupplement(@FieldMap map: Map<String, Any>): Observable<CommonResponse<OrderReturn>>

    /**
     * 增加盲盒订单
     */
    @FormUrlEncoded
    @POST("/order/addBoxOrder")
    fun orderAddBox(@FieldMap map: Map<String, Any>): Observable<CommonResponse<OrderReturn>>

    /**
     * 增加联盟盲盒订单
     */
    @FormUrlEncoded
    @POST("/order/addTreeOrder")
    fun luckAddOrder1(@FieldMap map: Map<String, Any>): Observable<CommonResponse<OrderReturn>>

    /**
     * 增加过户订单
     */
    @FormUrlEncoded
    @POST("/order/addTransferOrder")
    fun orderTransferAdd(@FieldMap map: Map<String, Any>): Observable<CommonResponse<OrderReturn>>

    /**
     * 取消订单
     */
    @GET("/order/cancelOrder")
    fun orderCancel(@Query("id") id: String): Observable<CommonResponse<Void>>

    /**
     * 确认订单
     */
    @GET("/order/confirmOrder")
    fun orderConfirm(@Query("id") id: String): Observable<CommonResponse<Void>>

    /**
     * 删除订单
     */
    @GET("/order/deleteOrder")
    fun orderDelete(@Query("id") id: String,
                    @Query("roleType") roleType: Int): Observable<CommonResponse<Void>>

    /**
     * 详情
     */
    @GET("/order/getInfo")
    fun orderDetail(@Query("id") id: String): Observable<CommonResponse<OrderDetail>>

    /**
     * 获取区分主题彩与卡片彩的订单列表
     */
    @GET("/order/getMergeList")
    fun orderMerge(@Query("roleType") roleType: Int): Observable<CommonResponse<MutableList<OrderMergeInfo>>>

    /**
     * 归集后的订单列表
     */
    @GET("/order/getBusinessList")
    fun orderBusinessList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<OrderListInfo>>>

    /**
     * 列表
     */
    @GET("/order/getList")
    fun orderList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<OrderListInfo>>>

    /**
     * 魔力福利-免费赠送订单
     */
    @FormUrlEncoded
    @POST("/ticketFreeRecord/freeOrder")
    fun orderMoliFree(@Field("pId") pId: String): Observable<CommonResponse<Void>>

    /**
     * 停售重新购买
     */
    @FormUrlEncoded
    @POST("/renewalOrder/addOrder")
    fun orderDepositRenewal(@Field("orderId") orderId: String,
                            @Field("balanceMoney") balanceMoney: String): Observable<CommonResponse<OrderReturn>>

    /**
     * 过户列表
     */
    @GET("/order/getTransferList")
    fun transferList(): Observable<CommonResponse<MutableList<TransferInfo>>>

    /**
     * 历史过户列表
     */
    @GET("/order/getTransferList")
    fun transferList(@Query("protoId") orderId: String,
                     @Query("type") type: Int): Observable<CommonResponse<MutableList<TransferInfo>>>

    /**
     * 申请退款
     */
    @FormUrlEncoded
    @POST("/orderRefund/applyRefund")
    fun orderRefundApply(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 取消退款
     */
    @FormUrlEncoded
    @POST("/orderRefund/cancelRefund")
    fun orderRefundCancel(@Field("refundId") refundId: String): Observable<CommonResponse<Void>>

    /**
     * 商家同意退款
     */
    @FormUrlEncoded
    @POST("/orderRefund/agreeRefund")
    fun orderRefundAgree(@Field("refundId") refundId: String): Observable<CommonResponse<Void>>

    /**
     * 商家拒绝退款
     */
    @FormUrlEncoded
    @POST("/orderRefund/refuseRefund")
    fun orderRefundRefuse(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 编辑退款
     */
    @FormUrlEncoded
    @POST("/orderRefund/editRefund")
    fun orderRefundEdit(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 编辑
     */
    @FormUrlEncoded
    @POST("/order/editOrder")
    fun orderUpdate(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 发货
     */
    @FormUrlEncoded
    @POST("/order/delivery")
    fun orderDelivery(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 增加评价
     */
    @FormUrlEncoded
    @POST("/orderComment/addComment")
    fun orderCommentAdd(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 增加新的评价
     */
    @FormUrlEncoded
    @POST("/orderComment/addCommentV2")
    fun orderCommentAddNew(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 评价信息
     */
    @GET("/orderComment/getInfo")
    fun orderCommentDetail(@Query("id") id: String): Observable<CommonResponse<CommentTotal>>

    /**
     * 查询订单的退款信息
     */
    @GET("/orderRefund/getRefundInfo")
    fun getRefundDetail(@Query("orderId") orderId: String): Observable<CommonResponse<OrderRefundDetail>>

    /**
     * 获取退款原因列表
     * [type]: 1:商家 0:用户
     */
    @GET("/refundReason/getList")
    fun getRefundReason(@Query("type") type: Int): Observable<CommonResponse<MutableList<String>>>

    /**
     * 魔币算完物理运费，填好寄送信息确认发货
     */
    @FormUrlEncoded
    @POST("/orderPostage/confirmDeliver")
    fun orderBoxDeliver(@Field("orderId") orderId: String,
                        @Field("addressId") addressId: String,
                        @Field("remark") remark: String,
                        @Field("type") type: Int,
                        @Field("balanceMoney") balanceMoney: Double): Observable<CommonResponse<OrderReturn>>

    /**
     * 盲盒确认快递物流
     * [type] 支付方式 1 余额 2 支付宝/微信
     */
    @FormUrlEncoded
    @POST("/orderPostage/countPostage")
    fun orderBoxPostage(@Field("orderId") orderId: String,
                        @Field("type") type: Int,
                        @Field("addressId") addressId: String): Observable<CommonResponse<PostBean>>

    /**
     * 确认回收
     * [type] 支付方式 1 余额 2 支付宝/微信
     */
    @FormUrlEncoded
    @POST("/order/confirmRecover")
    fun orderBoxRecover(@Field("orderId") orderId: String,
                        @Field("type") type: Int): Observable<CommonResponse<Void>>

    /**
     * 魔力福利-未读列表
     */
    @GET("/order/getUnreadList2")
    fun orderMoliUnread(): Observable<CommonResponse<MoLiRewardResult>>

    /**
     * 盲盒-我的柜子
     */
    @GET("/order/getBoxList")
    fun orderBoxCabinet(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<BlindBoxCabinet>>>

    /**
     * 盲盒-魔力福利回收列表
     */
    @GET("/order/getRecoverList")
    fun orderBoxMoLiRecover(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<BlindBoxCabinet>>>

    /**
     * 联盟获取中奖列表
     */
    @FormUrlEncoded
    @POST("/order/addLuckOrder")
    fun luckAddOrder(@Field("pId") pId: String,
                     @Field("buyCounts") buyCounts: Int): Observable<CommonResponse<MutableList<BlindBoxCongratulation>>>

    /**
     * 盲盒获取中奖列表
     */
    @GET("/order/getUnreadBoxList")
    fun orderBoxNewGet(@Query("type") type: Int): Observable<CommonResponse<MutableList<BlindBoxCongratulation>>>

    /**
     * 存入保证金
     */
    @FormUrlEncoded
    @POST("/product/v2/isDepositMokeng")
    fun orderDepositVisible(@Field("pId") pId: String,
                            @Field("type") type: Int): Observable<CommonResponse<Int>>


    /**
     * 保证金列表
     */
    @GET("/order/getDepositList")
    fun orderDepositList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<Deposit>>>

    /**
     * 确认订单
     */
    @FormUrlEncoded
    @POST("/order/addReserveCard")
    fun orderBookCard(@Field("orderId") orderId: String,
                      @Field("addressId") addressId: String): Observable<CommonResponse<OrderReturn>>

    /**
     * 魔卡-预定发货（免邮费）
     */
    @FormUrlEncoded
    @POST("/orderPostage/cardDeliver")
    fun cardDeliver(@Field("orderJson") orderJson: String,
                    @Field("addressId") addressId: String,
                    @Field("remark") remark: String,
                    @Field("expressType") expressType: Int): Observable<CommonResponse<OrderReturn>>

    /**
     * 保证金发货
     */
    @FormUrlEncoded
    @POST("/orderPostage/depositConfirmDeliver")
    fun depositDeliver(@Field("orderId") titleId: String,
                       @Field("addressId") addressId: String,
                       @Field("remark") remark: String,
                       @Field("balanceMoney") balanceMoney: String): Observable<CommonResponse<OrderReturn>>

    /**
     * 保证金支付快递费用
     */
    @FormUrlEncoded
    @POST("/orderPostage/depositPayExpr")
    fun depositPayExpress(@Field("orderId") titleId: String,
                          @Field("balanceMoney") balanceMoney: String): Observable<CommonResponse<OrderReturn>>

    /**
     * 申请赎回
     */
    @FormUrlEncoded
    @POST("/order/cardRecover")
    fun cardRecover(@Field("orderJson") orderJson: String,
                    @Field("type") type: Int): Observable<CommonResponse<Void>>

    /**
     * 保证金申请赎回提示
     */
    @FormUrlEncoded
    @POST("/order/countCardRecoverMoney")
    fun cardRecoverTips(@Field("orderJson") orderJson: String,
                        @Field("type") type: Int): Observable<CommonResponse<CardRecoverTips>>

    /**
     * 魔卡-我的库存
     */
    @GET("/luckReward/getCardList")
    fun cardList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<CardListInfo>>

    /**
     * 魔卡-魔卡详情
     */
    @GET("/luckReward/getCardInfo")
    fun cardDetail(@Query("skuId") skuId: String): Observable<CommonResponse<CardDetail>>

    /**
     * 魔卡-魔卡分类
     */
    @GET("/luckReward/getCardClassify")
    fun cardListClassify(@Query("scene") scene: Int): Observable<CommonResponse<MutableList<AuctionProductType>>>

    /**
     * 魔卡-魔卡回收箱
     */
    @GET("/luckReward/getCardIndexList")
    fun cabinetCardList(): Observable<CommonResponse<MutableList<CabinetCard>>>

    /**
     * 充值订单
     */
    @FormUrlEncoded
    @POST("/orderRecharge/addOrder")
    fun rechargeOrder(@FieldMap map: Map<String, Any>): Observable<CommonResponse<RechargeOrder>>

    /**
     * 售后-申请
     */
    @FormUrlEncoded
    @POST("/orderAfterSale/applyAfterSale")
    fun orderAfterSaleApply(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 售后-详情
     */
    @GET("/orderAfterSale/getAfterSaleInfo")
    fun orderAfterSaleInfo(@Query("orderId") orderId: String): Observable<CommonResponse<AfterSaleInfo>>

}
