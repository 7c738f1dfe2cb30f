/*
 * Declares the HTTP endpoints behind the app's product features: want-to-buy requests, auctions
 * and their deposits, lucky draws and trees, transfers, prototype pages, seller listings, vitality
 * points, lotteries and gifts. Retrofit builds an implementation of the interface at runtime and
 * turns each call into one request. GET methods put their arguments in the URL query, while
 * @FormUrlEncoded POST methods send them as an application/x-www-form-urlencoded body. Every
 * method except giftCancel wraps the decoded body in CommonResponse, and each one returns an
 * RxJava Observable, so nothing is sent until a caller subscribes. The methods share no state and
 * need no call order among themselves.
 */
package com.dralania.mokeng.app.data.api.service

import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.ConditionInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.LuckCongratulation
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.data.entity.LuckListInfo
import com.dralania.mokeng.app.data.entity.LuckRankingPrize
import com.dralania.mokeng.app.data.entity.LuckRecord
import com.dralania.mokeng.app.data.entity.MoLiRoll
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.ProductDetail1
import com.dralania.mokeng.app.data.entity.ProductInfo
import com.dralania.mokeng.app.data.entity.ProductTotal
import com.dralania.mokeng.app.data.entity.Ranking
import com.dralania.mokeng.app.data.entity.RechargeRecord
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.data.entity.TangramHorizontalRectangle
import com.dralania.mokeng.app.data.entity.TangramHorizontalSquare
import com.dralania.mokeng.app.data.entity.TangramHorizontalViewpager
import com.dralania.mokeng.app.data.entity.Trans
import com.dralania.mokeng.app.data.entity.TreeRecord
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.VitalityInfo
import com.dralania.mokeng.app.data.entity.VitalityRoll
import com.dralania.mokeng.app.data.entity.VitalityScore
import com.dralania.mokeng.app.data.entity.bean.ProtoInfoBean
import com.dralania.mokeng.app.data.entity.bean.ProtoPresell
import com.dralania.mokeng.app.data.entity.bean.ProtoReserve
import com.dralania.mokeng.app.data.entity.bean.ProtoSpot
import com.dralania.mokeng.app.data.entity.bean.ProtoTransfer
import com.dralania.mokeng.app.data.entity.newversion.Auction
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond2
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail
import com.dralania.mokeng.app.data.entity.newversion.AuctionInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionMy
import com.dralania.mokeng.app.data.entity.newversion.AuctionNewInfo
import com.dralania.mokeng.app.data.entity.newversion.AuctionNewResult
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord
import com.dralania.mokeng.app.data.entity.newversion.AuctionSubject
import com.dralania.mokeng.app.data.entity.newversion.AuctionWaitPay
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandPageInfo
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandSku
import com.dralania.mokeng.app.data.entity.newversion.GiftInfo
import com.dralania.mokeng.app.data.entity.newversion.HotSell
import com.dralania.mokeng.app.data.entity.newversion.Lottery
import com.dralania.mokeng.app.data.entity.newversion.LotteryDetail
import com.dralania.mokeng.app.data.entity.newversion.MoLiLuckyInfo
import com.dralania.mokeng.app.data.entity.newversion.MoLiRank
import com.dralania.mokeng.app.data.entity.newversion.MoLiRedPacked
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import com.dralania.mokeng.app.data.entity.newversion.MoliKing
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSell
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.data.entity.newversion.Subject
import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot
import com.dralania.mokeng.app.data.entity.newversion.UserCenterProduct
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface ProductService {
    /**
     * @param productLabel 艾特标签 必填
     * @param proName 商品名称 必填
     * @param buyPrice 求购价格 必填
     */
    //发布求购
    @FormUrlEncoded
    @POST("/productWant/addWant")
    fun buyDemandCreate(@FieldMap map: Map<String, Any>): Observable<CommonResponse<String>>

    /**
     * @param id 求购id 必填
     * @param buyPrice 求购价格 必填
     */
    //修改求购
    @FormUrlEncoded
    @POST("/productWant/editPrice")
    fun buyDemandEdit(@FieldMap map: Map<String, Any>): Observable<CommonResponse<String>>

    /**
     * @param productLabel 艾特标签 必填
     * @param proName 商品名称 必填
     */
    //求购列表
    @GET("/productWant/getList")
    fun buyDemandList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<BuyDemandDetail>>>

    /**
     * @param id 求购id 必填
     */
    //求购详情
    @GET("/productWant/info")
    fun buyDemandDetail(@Query("id") id: String): Observable<CommonResponse<BuyDemandDetail>>

    /**
     * @param n 求购id 必填
     */
    //求购下单页面：商家、求购、行权付款价
    @GET("/productWant/wantInfo")
    fun buyDemandOrderPageInfo(@QueryMap map: Map<String, Any>): Observable<CommonResponse<BuyDemandPageInfo>>

    /**
     * @param wantOrderId 求购id 必填
     * @param sellerOrderId 商家出售订单 必填
     */
    //下单操作
    @FormUrlEncoded
    @POST("/order/addWantSuppOrder")
    fun buyDemandOrderSubmit(@FieldMap map: Map<String, Any>): Observable<CommonResponse<OrderReturn>>

    /**
     * @param protoId 原型ID 必填
     * @param type 求购竞拍0 求购1 必填
     */
    //求购商品sku列表
    @GET("/product/v2/getWantSku")
    fun buyDemandSku(@Query("protoId") protoId: String, @Query("type") type: Int): Observable<CommonResponse<MutableList<BuyDemandSku>>>

    /**
     * @param skuId
     * @param type 类型1我的求购2我的出售
     */
    //求购和出售列表
    @GET("/productWant/getHomeList")
    fun buyDemandUserCenter(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<BuyDemandDetail>>>


    /**
     * @param type
     * @param pageSize 默认十条
     * @param pageNum
     */
    //求购下单记录
    @GET("/productWant/getOrderList")
    fun buyDemandHistory(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<BuyDemandOrder>>>

    /**
     * @param id 求购id 必填
     */
    //取消求购
    @FormUrlEncoded
    @POST("/productWant/delete")
    fun buyDemandOrderDelete(@Field("id") id: String): Observable<CommonResponse<Void>>

    /**
     * @param id 求购id 必填
     */
    //放弃求购
    @FormUrlEncoded
    @POST("/productWant/giveUp")
    fun buyDemandOrderGiveUp(@Field("id") id: String): Observable<CommonResponse<Void>>

    /**
     * @param id 求购id 必填
     */
    //求购订单详情
    @GET("/productWant/getOrderInfo")
    fun buyDemandOrder(@Query("id") id: String): Observable<CommonResponse<BuyDemandOrder>>

    /**
     * @param skuId 1905141548296995524 商品skuID 必填
     * @param bondRate 39 保证金比率 必填
     * @param startingPrice 4000 起始竞价金额 必填
     * @param bidAdd 500 加价幅度  必填
     * @param tradFee 50 成交费 必填
     * @param payType 1 期望收款方式 必填
     * @param auctionTime 自定义竞价时间 非必填
     * @param restrictContent 限制 非必填
     */
    //发布竞价
    @FormUrlEncoded
    @POST("/auction/addAuction")
    fun auctionCreate(@FieldMap map: Map<String, Any>): Observable<CommonResponse<AuctionNewResult>>

    @GET("classify/getList")
    fun moLiClassify(@Query("type") type: Int): Observable<CommonResponse<MutableList<AuctionProductType>>>

    //锚王榜
    @GET("/luckReward/mlsKingInfo")
    fun moLiKing(): Observable<CommonResponse<MoliKing>>

    //锚幸榜
    @GET("/magicRank/getRankList")
    fun moLiRank(@Query("type") type: Int): Observable<CommonResponse<MoLiRank>>

    //锚幸榜详情
    @GET("/magicRank/getInfo")
    fun moLiRankDetail(@Query("targetId") targetId: String): Observable<CommonResponse<MoLiRank>>

    //锚幸榜奖品
    @GET("/magicRank/getPrize")
    fun moLiRankPrize(): Observable<CommonResponse<MutableList<LuckRankingPrize>>>

    /**
     * Takes no arguments, so every subscription sends the identical request. The body decodes as
     * LuckListInfo, and any caching or deduplication of repeated calls is left to the caller.
     */
    @GET("/luckReward/getMlsIndex")
    fun moLiListInfo(): Observable<CommonResponse<LuckListInfo>>

    /**
     * Sends a bare GET with no query string and decodes the data field as MoLiLuckyInfo. Nothing
     * in the request varies between calls.
     */
    @GET("/luckReward/mlsLuckyInfo")
    fun moLiLuckyInfo(): Observable<CommonResponse<MoLiLuckyInfo>>

    /**
     * Sends the diamond amount as a single form field, e.g. diamond=50 for 50. The data type is
     * Void, so the response carries nothing beyond CommonResponse's own fields, and the caller can
     * act only on success or failure.
     */
    @FormUrlEncoded
    @POST("/luckReward/mlsLuckCall")
    fun moLiLuckySubmit(@Field("diamond") diamond: Int): Observable<CommonResponse<Void>>

    //领取红包
    @FormUrlEncoded
    @POST("/redPacket/receivePacket")
    fun moLiPacketGet(@Field("packetId") packetId: String): Observable<CommonResponse<MoLiRedPacked>>

    //发红包
    @FormUrlEncoded
    @POST("/redPacket/putPacket")
    fun moLiRedPacket(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * Two overloads share /luckReward/getMlsRollList. This one sends the bare path with no query
     * string, while the one below appends pId.
     */
    @GET("/luckReward/getMlsRollList")
    fun moLiRoll(): Observable<CommonResponse<MutableList<MoLiRoll>>>

    /**
     * This overload adds pId as a query parameter, so pId "123" gives
     * /luckReward/getMlsRollList?pId=123. Kotlin picks the overload at compile time by argument
     * count, and Retrofit parses each as a separate method. Both decode into the same list of
     * MoLiRoll.
     */
    @GET("/luckReward/getMlsRollList")
    fun moLiRoll(@Query("pId") pId: String): Observable<CommonResponse<MutableList<MoLiRoll>>>

    //分享统计
    @FormUrlEncoded
    @POST("/luckReward/dslShare")
    fun moLiShare(@Field("targetId") targetId: String): Observable<CommonResponse<Void>>

    /**
     * Looks up one item by pId as a query parameter and decodes it as LuckDetail. This is the same
     * type that treeDetail reads from /pit/getInfo.
     */
    @GET("/luckReward/getInfo")
    fun luckDetail(@Query("pId") pId: String): Observable<CommonResponse<LuckDetail>>

    /**
     * Lists draw products using whatever query keys the map holds, with paging keys up to the
     * caller. Each entry decodes as LuckInfo, the element type also used by transList and
     * treeList.
     */
    @GET("/luckReward/getProList")
    fun luckList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<LuckInfo>>>

    /**
     * Hits the same endpoint as the map-based luckRecord1 further down. This method decodes each
     * entry as LuckRecord, while luckRecord1 decodes it as RechargeRecord. The request is
     * identical, so choosing between them only decides how the same response is modelled.
     */
    @GET("/luckReward/getLuckRecordList")
    fun luckRecord(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<LuckRecord>>>

    /**
     * type has a Kotlin default of 0 that is applied at the call site, so Retrofit always receives
     * a value and the form body always includes type. A call that omits it sends pId=7&type=0.
     * Java callers get no default and must pass both arguments. The response is a list of
     * LuckCongratulation.
     */
    @FormUrlEncoded
    @POST("/luckReward/tryTake")
    fun luckTry(@Field("pId") pId: String, @Field("type") type: Int = 0): Observable<CommonResponse<MutableList<LuckCongratulation>>>

    /**
     * Fetches the ranking as a list of Ranking without any paging parameters, so the list length
     * is whatever the server returns in one response.
     */
    @GET("/luckReward/consumeRankList")
    fun ranking(): Observable<CommonResponse<MutableList<Ranking>>>

    /**
     * @param pId 求购商品id 必填
     * @param paymentType 消费金额支付方式 默认1 非必填客户端可以不传
     */
    //直接售卖下单  求购直接售卖
    @FormUrlEncoded
    @POST("/order/addWantCardOrder")
    fun cardFastSellSubmit(@Field("pId") pId: String, @Field("paymentType") paymentType: Int): Observable<CommonResponse<OrderReturn>>

    //成色列表
    @GET("/tag/getConditionList")
    fun conditionList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ConditionInfo>>>

    //专题列表
    @GET("/subject/getList")
    fun subjectList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<Subject>>>

    //专题详情
    @GET("/subject/getInfo")
    fun subjectInfo(@Query("targetId") targetId: String): Observable<CommonResponse<Subject>>


    //新版转让
    //商品类型列表
    @GET("/product/getTransList")
    fun transList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<LuckInfo>>>

    //商品转让详情
    @GET("/product/getTransInfo")
    fun transDetail(@Query("pId") pId: String): Observable<CommonResponse<Trans>>

    //下架商品转让
    @FormUrlEncoded
    @POST("/product/offShelf")
    fun transOffShelf(@Field("pId") pId: String): Observable<CommonResponse<Void>>

    //下架转让/现货商品（带类型与发布人）
    @FormUrlEncoded
    @POST("/product/offShelf")
    fun offShelf(@Field("pId") id: String, @Field("type") type: Int, @Field("userId") userId: String): Observable<CommonResponse<Any>>

    /**
     * Requests order data for one skuId from the /order path and decodes it as UserCenterProduct.
     * The skuId string is sent unchanged as the skuId query parameter.
     */
    @GET("/order/getOwnOrderInfo")
    fun userCenterProduct(@Query("skuId") skuId: String): Observable<CommonResponse<UserCenterProduct>>

    //发布转让
    @FormUrlEncoded
    @POST("/product/addTransferProduct")
    fun transSubmit(@Field("orderJson") orderJson: String,
                    @Field("day") day: String): Observable<CommonResponse<ReserveInfo>>

    //活力值
    //添加活力值
    @FormUrlEncoded
    @POST("/userVitality/addVitality")
    fun vitalityAdd(@Field("inCode") inCode: String): Observable<CommonResponse<UserInfo.Attach>>

    //活力值记录
    @GET("/vitalityRecord/getList")
    fun vitalityDetail(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<VitalityScore>>>

    //活力值商品列表
    @GET("/proVitality/getList")
    fun vitalityList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<VitalityInfo>>>

    //列表上面轮播
    @GET("/proVitality/getRollTextList")
    fun vitalityRoll(): Observable<CommonResponse<MutableList<VitalityRoll>>>

    //地区广告
    @GET("/product/getListByIp")
    fun productByIp1(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProductInfo>>>

    //大厂公告列表
    @GET("/bigFactoryNotice/getList")
    fun productNotice(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<TangramHorizontalRectangle>>>

    //获取搜索结果
    @GET("/product/searchList")
    fun productSearch(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ProductTotal>>

    //转让-转让商品详情
    @GET("/product/transInfo")
    fun transSpot(@Query("pId") pId: String): Observable<CommonResponse<TransAndSpot>>

    /**
     * The Kotlin parameter is named id, but the query key comes from the annotation, so the
     * request carries pId. For example, id = "42" gives ?pId=42. The result decodes into
     * OrderTransferDetail.
     */
    @GET("/product/getTransferEditInfo")
    fun productTransferInfo(@Query("pId") id: String): Observable<CommonResponse<OrderTransferDetail>>


    //新版摸鼠 start
    //目前已上线、今日上新的商品列表
    @GET("/prototype/v2/getTodayList")
    fun protoToday(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<TangramHorizontalSquare>>>

    //即将上线、正在上线商品列表
    @GET("/prototype/v2/getList")
    fun protoTypeList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProtoInfo>>>

    //新人第一时间锁
    @GET("/prototype/v2/getNewPeopleList")
    fun protoNewPeople(): Observable<CommonResponse<MutableList<HotSell>>>

    //名人堂商品列表
    @GET("/prototype/v2/getRankList")
    fun hotSell(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<HotSell>>>

    //原型详情页
    @GET("/prototype/v2/info")
    fun protoTypeInfo(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ProtoInfoBean>>

    //原型详情页-现货列表
    @GET("/product/v2/getProtoSpot")
    fun protoTypeSpot(@Query("protoId") id: String): Observable<CommonResponse<MutableList<ProtoSpot>>>

    //原型推荐列表
    @GET("/search/getRecommendList")
    fun protoTypeRecommend(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProtoInfo>>>

    //原型推荐列表（按推荐类型与原型）
    @GET("/search/getRecommendList")
    fun recommendList(@Query("type") type: Int, @Query("protoId") protoId: String): Observable<CommonResponse<MutableList<ProtoInfo>>>

    //原型详情页-转让列表
    @GET("/product/v2/getProtoTransfer")
    fun protoTypeTransfer(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ProtoTransfer>>

    //原型详情页-二手列表
    @GET("/product/v2/getHouseSpotList")
    fun protoTypeSecondHand(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<SecondHand>>>

    //原型详情页-预约列表
    @GET("/product/v2/getProtoReserve")
    fun protoTypeReserve(@Query("protoId") id: String): Observable<CommonResponse<MutableList<ProtoReserve>>>

    //原型详情页-预售列表
    @GET("/product/v2/getProtoPresell")
    fun protoTypePresell(@Query("protoId") id: String): Observable<CommonResponse<MutableList<ProtoPresell>>>

    //预约-提交预约商品信息
    @FormUrlEncoded
    @POST("/userProReserve/reserve")
    fun reserveAdd(@Field("targetId") targetId: String, @Field("skuId") skuId: String): Observable<CommonResponse<ReserveInfo>>
    //新版摸鼠 end


    //卖家中心 start
    //预售商品列表
    @GET("/product/getList")
    fun productList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProductInfo>>>

    //预售商品详情
    @GET("/product/getInfo")
    fun productDetail(@Query("pId") pId: String): Observable<CommonResponse<ProductDetail>>

    //预售商品详情
    @GET("/product/getInfo")
    fun productDetail1(@Query("pId") pId: String): Observable<CommonResponse<ProductDetail1>>
    //卖家中心 end

    @GET("/product/getTreeList")
    fun treeList(): Observable<CommonResponse<MutableList<LuckInfo>>>

    //树商品详情
    @GET("/pit/getInfo")
    fun treeDetail(@Query("pId") pId: String): Observable<CommonResponse<LuckDetail>>

    //抽奖记录
    @GET("/luckReward/getLuckRecordList")
    fun luckRecord1(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<RechargeRecord>>>

    //树中奖结果
    @GET("/pit/getResult")
    fun treeResult(@Query("pId") pId: String): Observable<CommonResponse<MoLiRewardResult>>

    /**
     * Overloads the map-based luckRecord1 but targets /pit/getRecords instead of
     * /luckReward/getLuckRecordList. Kotlin chooses by argument type: passing a Map calls the
     * draw-record endpoint and yields RechargeRecord entries, while passing a String pId calls
     * this one and yields TreeRecord entries. Changing the type of a caller's argument therefore
     * switches the endpoint without any compile error.
     */
    @GET("/pit/getRecords")
    fun luckRecord1(@Query("pId") pId: String): Observable<CommonResponse<MutableList<TreeRecord>>>

    //发布预售
    @FormUrlEncoded
    @POST("/product/addProduct")
    fun productAdd(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    //编辑商品
    @FormUrlEncoded
    @POST("/product/editProduct")
    fun productEdit(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    //添加质检盒
    @FormUrlEncoded
    @POST("/product/addMokengHousePro")
    fun productDeposit(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    //管理端下架商品
    @FormUrlEncoded
    @POST("/product/adminOffproduct")
    fun productAdminDelete(@Field("id") id: String): Observable<CommonResponse<Void>>

    //下架商品
    @FormUrlEncoded
    @POST("/product/offShelves")
    fun productOffShelves(@Field("id") id: String): Observable<CommonResponse<Void>>

    /**
     * productRecommend and productRecommend1 send the same request to /product/getRecommendList
     * with the same query map. They differ only in the element type the response is decoded into,
     * and this one yields TangramHorizontalSquare items.
     */
    @GET("/product/getRecommendList")
    fun productRecommend(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<TangramHorizontalSquare>>>

    /**
     * Sends the identical request to productRecommend but decodes the entries as ProductInfo. The
     * caller picks the method by the model it needs.
     */
    @GET("/product/getRecommendList")
    fun productRecommend1(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProductInfo>>>

    /**
     * Decodes the hot-sell list as TangramHorizontalViewpager items. productHotSell1 sends the
     * identical request and decodes it as ProductInfo, the same pairing used by the recommend and
     * close-today methods.
     */
    @GET("/product/getHotSellList")
    fun productHotSell(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<TangramHorizontalViewpager>>>

    /**
     * Sends the identical request to productHotSell, but the response becomes a list of
     * ProductInfo instead.
     */
    @GET("/product/getHotSellList")
    fun productHotSell1(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProductInfo>>>


    /**
     * @param type 按钮类型 2-热销榜 3-名人堂
     */
    @FormUrlEncoded
    @POST("/proWish/wish")
    fun moLiWish(@Field("skuId") skuId: String, @Field("type") type: Int): Observable<CommonResponse<Void>>

    /**
     * Takes no arguments. Because the type is CommonResponse<String>, the data field is read as a
     * single string and handed to the caller unchanged.
     */
    @GET("/product/getWarnTxt")
    fun productWarn(): Observable<CommonResponse<String>>

    //获取近期可交易商品
    @GET("/product/getCloseTodayList")
    fun productCloseToday(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<TangramHorizontalSquare>>>

    //获取近期可交易商品
    @GET("/product/getCloseTodayList")
    fun productCloseToday1(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProductInfo>>>

    //急速出售详情
    @GET("/productWant/cashInfo")
    fun productFastSellDetail(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ProtoFastSellDetail>>

    //急速出售sku列表
    @GET("/product/v2/getCashSku")
    fun productFastSellList(@Query("protoId") id: String): Observable<CommonResponse<ProtoFastSell>>

    //急速回收下单
    @FormUrlEncoded
    @POST("/order/addWantOrder")
    fun productFastSellSubmit(@Field("pId") pId: String, @Field("orderId") orderId: String, @Field("paymentType") paymentType: Int): Observable<CommonResponse<OrderReturn>>

    //发布转让商品
    @FormUrlEncoded
    @POST("/product/addTransferProduct")
    fun productAddTransfer(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    //商品竞拍详情
    @GET("/auction/getInfo")
    fun auctionDetail(@Query("pId") id: String): Observable<CommonResponse<AuctionDetail>>

    //商品竞拍基本信息
    @GET("/auction/getBasicInfo")
    fun auctionBasic(@Query("pId") id: String): Observable<CommonResponse<AuctionInfo>>

    //查看代付款订单
    @GET("/auctionSuccOrder/getInfo")
    fun auctionWaitPay(@Query("orderId") orderId: String): Observable<CommonResponse<AuctionWaitPay>>

    //结算支付-代付款页面-筛选券
    @GET("/userCoupon/getOptimalCouponAuction")
    fun auctionCoupon(@Query("orderId") orderId: String): Observable<CommonResponse<CouponAmount>>

    //代理申请的列表
    @GET("/product/getHomeList")
    fun agentProductList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProductInfo>>>

    //代理申请的置顶商品
    @GET("/product/getHomeTopList")
    fun agentTopProductList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProductInfo>>>

    //转让下单
    @FormUrlEncoded
    @POST("/order/addTransferOrder")
    fun luckMKTrans(@Field("pId") pId: String, @Field("balanceMoney") balanceMoney: Double): Observable<CommonResponse<OrderReturn>>

    //抽奖列表
    @GET("/freeLottery/getList")
    fun lotteryAll(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<Lottery>>>

    //自己的抽奖列表
    @GET("/freeLottery/getOwnList")
    fun lotteryMy(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<Lottery>>>

    //抽奖详情
    @GET("/freeLottery/getInfo")
    fun lotteryDetail(@Query("targetId") targetId: String): Observable<CommonResponse<LotteryDetail>>

    //领取抽奖码
    @FormUrlEncoded
    @POST("/userFreeLottery/obtainCode")
    fun lotteryCode(@Field("targetId") targetId: String, @Field("type") type: Int): Observable<CommonResponse<String>>

    //对于某一个竞拍商品进行出价
    @FormUrlEncoded
    @POST(value = "/auction/givePrice")
    fun auctionGivePrice(@Field("pId") pId: String, @Field("price") price: String): Observable<CommonResponse<Void>>

    //竞拍列表
    @GET(value = "/auction/getList")
    fun auctionList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<Auction>>>

    //商品竞拍类目列表
    @GET(value = "/auction/getClassify")
    fun auctionNewClassify(): Observable<CommonResponse<AuctionNewInfo>>

    //竞拍保证金信息
    @GET(value = "/auctionBondOrder/getInfo")
    fun auctionBondDetail(@Query("pId") pId: String): Observable<CommonResponse<AuctionBond>>

    //竞拍保证金下单-个人保证金
    @FormUrlEncoded
    @POST("/auctionBondOrder/addOrder")
    fun auctionBond(@Field("pId") pId: String, @Field("payType") payType: Int,
                    @Field("balanceMoney") balanceMoney: Double): Observable<CommonResponse<OrderReturn>>

    //竞拍保证金下单-商家保证金
    @FormUrlEncoded
    @POST("/auctionBondOrder/addOrderSeller")
    fun auctionBondSelf(@Field("pId") pId: String, @Field("payType") payType: Int,
                        @Field("balanceMoney") balanceMoney: Double): Observable<CommonResponse<OrderReturn>>

    //历史出价记录
    @GET(value = "/auctionRecord/getList")
    fun auctionRecord(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<AuctionRecord>>>

    //我的竞拍
    @GET(value = "/auction/getSelfList")
    fun auctionMy(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<AuctionMy>>>

    //获取原保证金信息
    @GET(value = "/auction/getSellerInfo")
    fun auctionMySeller(@Query("id") pId: String): Observable<CommonResponse<AuctionBond2>>

    //下架商品
    @FormUrlEncoded
    @POST(value = "/auction/offShelves")
    fun auctionOffShelves(@Field("id") id: String): Observable<CommonResponse<Void>>

    /**
     * Places an order at /order/addMlsOrder with four form fields. buyCounts and type go out as
     * plain integers, while balanceMoney is a Double sent as its text form: 12.5 becomes
     * balanceMoney=12.5, 10 becomes balanceMoney=10.0, and 10000000.0 becomes balanceMoney=1.0E7.
     * A full body looks like pId=9&buyCounts=3&type=1&balanceMoney=0.0. The result is OrderReturn,
     * as with luckMKTrans, auctionBond and the other order-placing methods.
     */
    @FormUrlEncoded
    @POST("/order/addMlsOrder")
    fun luckMK(@Field("pId") pId: String, @Field("buyCounts") buyCounts: Int, @Field("type") type: Int,
               @Field("balanceMoney") balanceMoney: Double): Observable<CommonResponse<OrderReturn>>

    //竞拍代付款页面-手续费下单
    @FormUrlEncoded
    @POST("/auctionSuccOrder/addOrder")
    fun auctionOrder(@FieldMap map: Map<String, Any>): Observable<CommonResponse<OrderReturn>>

    //竞拍专场列表
    @GET("/auctionSpecial/getList")
    fun auctionSubject(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<AuctionSubject>>>

    //竞拍专场详情
    @GET("/auctionSpecial/getInfo")
    fun auctionSubjectDetail(@Query("targetId") targetId: String): Observable<CommonResponse<AuctionSubject>>

    //赠送礼物
    @FormUrlEncoded
    @POST("/orderGift/give")
    fun giftSend(@Field("orderId") orderJson: String): Observable<CommonResponse<String>>

    //取消赠送
    @FormUrlEncoded
    @POST("/orderGift/delete")
    fun giftCancel(@Field("id") id: String): Observable<Any>

    //领取礼物
    @FormUrlEncoded
    @POST("/orderGift/receive")
    fun giftGet(@Field("code") code: String): Observable<CommonResponse<MutableList<BlindBoxCongratulation>>>

    //礼物列表
    @GET("/orderGift/getList")
    fun giftList(@Query("type") type: Int): Observable<CommonResponse<MutableList<GiftInfo>>>

    //竞拍提醒
    @FormUrlEncoded
    @POST("/userRemindRecord/setRemind")
    fun auctionRemind(@Field("targetId") targetId:String,@Field("type") type:Int): Observable<CommonResponse<Int>>
}
