package com.dralania.mokeng.app.data.api.service

import com.dralania.mokeng.app.data.entity.AboutUs
import com.dralania.mokeng.app.data.entity.BaiDu
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.data.entity.CalendarSaleData
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.ConversationPre
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.CouponInfo
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.HomeData
import com.dralania.mokeng.app.data.entity.KuaiDi
import com.dralania.mokeng.app.data.entity.LuckCongratulation
import com.dralania.mokeng.app.data.entity.MedalInfo
import com.dralania.mokeng.app.data.entity.PropertyTotal
import com.dralania.mokeng.app.data.entity.ReserveInfo
import com.dralania.mokeng.app.data.entity.ShareResultInfo
import com.dralania.mokeng.app.data.entity.TangramIconText
import com.dralania.mokeng.app.data.entity.Ticket
import com.dralania.mokeng.app.data.entity.VersionInfo
import com.dralania.mokeng.app.data.entity.newversion.Buff
import com.dralania.mokeng.app.data.entity.newversion.CabinetFragment
import com.dralania.mokeng.app.data.entity.newversion.CoinHome
import com.dralania.mokeng.app.data.entity.newversion.Frame
import com.dralania.mokeng.app.data.entity.newversion.IntegralDetail
import com.dralania.mokeng.app.data.entity.newversion.IpClassify
import com.dralania.mokeng.app.data.entity.newversion.JumpIndex
import com.dralania.mokeng.app.data.entity.newversion.MuseumInfo
import com.dralania.mokeng.app.data.entity.newversion.MuseumProduct
import com.dralania.mokeng.app.data.entity.newversion.PopularSelection
import com.dralania.mokeng.app.data.entity.newversion.PropInfo
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.TabInfo
import com.dralania.mokeng.app.data.entity.newversion.Task
import com.dralania.mokeng.app.data.entity.newversion.TaskCoinRecord
import com.dralania.mokeng.app.data.entity.newversion.TicketFreeJump
import com.dralania.mokeng.app.data.entity.newversion.UserCenterSell
import com.dralania.mokeng.app.data.entity.newversion.UserDiamondInfo
import com.dralania.mokeng.app.data.entity.newversion.UserPlaying
import com.dralania.mokeng.app.data.entity.newversion.VipInfo

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 通用网络请求
 */
@JvmSuppressWildcards
interface CommonService {

    /**
     * 验机开关
     */
    @GET("/projectConfig/hwVerifySwitch")
    fun examineSwitch(): Observable<CommonResponse<Int>>

    /**
     * 初始化首页
     */
    @GET("/floor/getFloorArr")
    fun initHome(): Observable<CommonResponse<MutableList<HomeData>>>

    /**
     * 检查版本更新信息
     */
    @GET("/common/checkVersion")
    fun checkVersion(): Observable<CommonResponse<VersionInfo>>

    /**
     * 文件下载
     */
    @Streaming
    @GET()
    fun download(@Url url: String): Observable<ResponseBody>

    /**
     * 静止APP跳转默认互动首页接口
     */
    @GET("/common/indexJump")
    fun indexJump(): Observable<CommonResponse<JumpIndex>>

    /**
     * 通用分享验证接口
     */
    @FormUrlEncoded
    @POST("/shareRecord/passwordJump")
    fun shareContent(@Field("password") content: String): Observable<CommonResponse<ShareResultInfo>>

    /**
     * 获取开屏广告
     */
    @GET("/banner/getStartAdvert")
    fun bannerAd(): Observable<CommonResponse<BannerInfo>>

    /**
     * 获取各区域banner*/
    @GET("/banner/getList")
    fun bannerList(@Query("type") type: Int): Observable<CommonResponse<MutableList<BannerInfo>>>

    /**
     * 获取tab信息
     */
    @GET("/mokengTab/getTab")
    fun getTab(): Observable<CommonResponse<MutableList<TabInfo>>>

    /**
     * 正在玩的用户列表
     */
    @GET("/mokengTab/usersPlayList")
    fun userPlayList(): Observable<CommonResponse<MutableList<UserPlaying>>>

    /**
     *  代金券列表
     */
    @GET("/userCoupon/getList")
    fun couponList(): Observable<CommonResponse<MutableList<CouponInfo>>>

    /**
     * 周边专区列表
     */
    @GET("/ipClassify/getAllList")
    fun ipClassify(): Observable<CommonResponse<MutableList<IpClassify>>>

    /**
     * 周边专区详情列表
     */
    @GET("/ipClassify/getDefaultList")
    fun ipClassifyList(@Query("tabId") tabId: String): Observable<CommonResponse<TangramIconText>>


    /**
     * 代金券兑换
     */
    @FormUrlEncoded
    @POST("/vipCouponConfig/exchange")
    fun integralCouponExchange(@Field("couponId") couponId: String): Observable<CommonResponse<Void>>

    /**
     * VIP信息
     */
    @GET("/user/vipInfo")
    fun vipInfo(): Observable<CommonResponse<VipInfo>>

    /**
     * 积分详情
     */
    @GET("/user/v2/getScore")
    fun integralDetail(): Observable<CommonResponse<IntegralDetail>>
    /**
     *  服务协议
     */
    @GET("/projectConfig/getAboutUs")
    fun aboutUs(): Observable<CommonResponse<MutableList<AboutUs>>>

    /**
     * tang分流
     */
    @GET("/mokengTab2/getList")
    fun tab2List(): Observable<CommonResponse<TangramIconText>>

    /**
     * 购买盲盒代金券列表
     */
    @GET("/userCoupon/getNewList")
    fun activityList(): Observable<CommonResponse<MutableList<CouponInfo>>>

    /**
     * 代金券金额
     */
    @GET("/userCoupon/getOptimalCoupon2")
    fun couponAmount(@QueryMap map: Map<String, Any>): Observable<CommonResponse<CouponAmount>>

    /**
     * 勋章列表
     */
    @GET("/userMedal/getMedals")
    fun medalList(): Observable<CommonResponse<MutableList<MedalInfo>>>
    /**
     * 收件人
     * 获取物流价格
     */
    @GET("/orderPostage/getExpressMoney")
    fun expressMoney(@QueryMap map: Map<String, Any>): Observable<CommonResponse<Express>>
    /**
     * 根据单号识别快递公司
     */
    @Headers("Domain-Name: URL_KuaiDi")
    @GET("autonumber/auto")
    fun kuadi(@Query("key") key: String, @Query("num") num: String): Observable<MutableList<KuaiDi>>

    /**
     * 百度api
     */
    @Headers("Domain-Name: URL_BaiDu")
    @GET("geocoder")
    fun baidu(@Query("output") output: String, @Query("location") location: String): Observable<BaiDu>

    /**
     * 行为事件记录
     */
    @FormUrlEncoded
    @POST("/actionEventRecord/record")
    fun actionRecord(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>
    /**
     * 物品大厅/资产入口跳转/发现界面资产入口跳转
     */
    @GET("/common/museumInfo")
    fun museumInfo(): Observable<CommonResponse<MuseumInfo>>

    /**
     * 3D钻石商城
     */
    @GET("/proDiamond/getList")
    fun diamondProductList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<MuseumProduct>>>

    /**
     * 3d立即兑换
     */
    @FormUrlEncoded
    @POST("/order3d/buy")
    fun diamondProductBuy(@Field("pId") pId: String, @Field("buyCounts") count: Int): Observable<CommonResponse<Void>>

    /**
     * 3D我的模型
     */
    @GET("/order3d/getMyList")
    fun myModel(): Observable<CommonResponse<MutableList<MuseumProduct>>>

    /**
     * 钻石
     */
    @GET("/userDiamondRecord/getDiamondInfo")
    fun diamondInfo(): Observable<CommonResponse<UserDiamondInfo>>

    /**
     * 获取分享口令
     */
    @FormUrlEncoded
    @POST("/shareRecord/getShareWord")
    fun shareWord(@Field("targetId") targetId: String, @Field("type") type: Int): Observable<CommonResponse<String>>

    /**
     * 分享成功回调
     */
    @FormUrlEncoded
    @POST("/common/shareCallback")
    fun shareCallBack(@Field("type") type: Int, @Field("targetId")id: String): Observable<CommonResponse<Void>>

    /**
     * 钻石抵用券
     */
    @FormUrlEncoded
    @POST("/userCoupon/useDiamond")
    fun couponDiamond(@Field("targetId") targetId: String): Observable<CommonResponse<Void>>

    /**
     * 拍品大厅列表
     */
    @GET("/product/v2/getHomeSellList")
    fun userCenterSell(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<UserCenterSell>>>

    /**
     * 出售记录
     */
    @GET("/product/v2/getSellingProList")
    fun sellingProduct(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<UserCenterSell>>>

    /**
     * 产品是否显示/隐藏
     */
    @FormUrlEncoded
    @POST("/order/setHide")
    fun userCenterProductHide(@Field("skuId") skuId: String, @Field("type") type: Int): Observable<CommonResponse<Void>>
    /**
     * 机器人验证接口
    */
    @FormUrlEncoded
    @POST("/common/robotCheck")
    fun robotCheck(@Field("rid") rid: String): Observable<CommonResponse<Boolean>>

    /**
     *模型商品授权
     */
    @FormUrlEncoded
    @POST("/product/addAuthProduct")
    fun propertyTransfer(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>
    /**
     * 资产列表
    */
    @GET("/userProCab/getList")
    fun propertyList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<PropertyTotal>>

    /**
     * 资产激活
     */
    @FormUrlEncoded
    @POST("/proVipCode/bindVipCode")
    fun propertyActivation(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 原型搜索
    */
    @GET("/prototype/search")
    fun boughtProtoSearch(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProtoInfo>>>


    /**
     * 已购原型列表
     */
    @GET("/prototype/v2/getBoughtProtoList")
    fun boughtProto(@QueryMap map:Map<String,Any>):Observable<CommonResponse<MutableList<ProtoInfo>>>
    /**
     * 设置选择底座
    */
    @FormUrlEncoded
    @POST("/avatarFrame/chooseFrame")
    fun frameWear(@Field("frameId") frameId :String ,@Field("type") type :Int) :Observable<CommonResponse<Void>>
    /**
     * 我的底座
    */
    @GET("/avatarFrame/getList")
    fun frameList() :Observable<CommonResponse<MutableList<Frame>>>

    /**
     * 底座商城
    */
    @GET("/avatarFrame/getSkinList")
    fun skinList() :Observable<CommonResponse<MutableList<Frame>>>

    /**
     * 底座购买
     */
    @FormUrlEncoded
    @POST("/avatarFrame/buyFrame")
    fun frameBuy(@Field("frameId") frameId: String):Observable<CommonResponse<Void>>

    /**
     *道具商城
    */
    @GET("/userProp/getPropList")
    fun propList() :Observable<CommonResponse<MutableList<PropInfo>>>

    /**
    * 我的道具
    */
    @GET("/userProp/getMyPropList")
    fun myProp() :Observable<CommonResponse<MutableList<PropInfo>>>

    /**
     * 购买道具
     */
    @FormUrlEncoded
    @POST("/userProp/buy")
    fun propBuy(@Field("propId") propId: String,@Field("num") num: Int):Observable<CommonResponse<Void>>

    /**
     * 使用道具
     */
    @FormUrlEncoded
    @POST("/userProp/use")
    fun propUse(@Field("propId") propId: String):Observable<CommonResponse<Void>>

    /**
     * 我的开爆
     */
    @GET("/userProp/getMyBuffList")
    fun myBuff():Observable<CommonResponse<MutableList<Buff>>>

    /**
     * 余额转金币
     */
    @FormUrlEncoded
    @POST("/user/exchangeMoney")
    fun balance2Gold(@Field("money")money :String):Observable<CommonResponse<Void>>
    /**
     * 工单id
    */
    @GET("/customerService/getList")
    fun conversationPre(): Observable<CommonResponse<ConversationPre>>

    /**
     * 物品大厅热门筛选列表
    */
    @GET("/prototype/v2/getPopList")
    fun popularSelection():Observable<CommonResponse<MutableList<PopularSelection>>>

    /**
     * 碎片合成礼物
    */
    @FormUrlEncoded
    @POST("/proPrizePool/compose")
    fun giftResult(@Field("type") type :Int) : Observable<CommonResponse<MutableList<LuckCongratulation>>>
    /**
     * 礼物碎片数量
    */
    @GET("/proPrizePool/getFragmentNum")
    fun giftFragmentCount(): Observable<CommonResponse<Int>?>

    /**
     * 礼物碎片信息
     */
    @GET("/proPrizePool/getFragmentInfo")
    fun giftFragmentInfo(): Observable<CommonResponse<CabinetFragment>>


    /**
     * 手办预约取消
    */

    @FormUrlEncoded
    @POST("/userProReserve/cancel")
    fun reserveCancel(@Field("reserveId") reserveId: String): Observable<CommonResponse<Void>>
    /**
     * 手办预约已读
     */
    @FormUrlEncoded
    @POST("/userProReserve/reserveRead")
    fun reserveRead(@Field("reserveId") reserveId: String): Observable<CommonResponse<Void>>

    /**
     * 手办预约列表
     */
    @GET("/userProReserve/getReserveList")
    fun reserveList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ReserveInfo>>>

    /**
     * 任务栏列表
    */
    @GET("/dailyTask/getList")
    fun taskList(): Observable<CommonResponse<MutableList<Task>>>

    /**
     * 任务币记录
     */
    @GET("/userCoinRecord/getList")
    fun coinRecordList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<TaskCoinRecord>>>
    /**
     * 热搜
    */
    @GET("/label/getHotLabel")
    fun getHotLabel() :Observable<CommonResponse<MutableList<String>>>

    /**
     * 券码
     */
    @GET("/userTicket/getInfo")
    fun ticketInfo(@Query("orderId") orderId: String): Observable<CommonResponse<Ticket>>
    /**
     * 券码开关
     */
    @GET("/ticketFreeRecord/checkJump")
    fun ticketFreeJump():Observable<CommonResponse<TicketFreeJump>>
    /**
     * VIP原型列表
     *  */
    @GET("/prototype/v2/getVipList")
    fun vipProtoList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProtoInfo>>>

    /**
     * 近期热门原型列表
     */
    @GET("/prototype/v2/getRecentHotList")
    fun wantProtoSearch(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ProtoInfo>>>
    /**
     * 日历
     *  */
    @GET("/prototype/calendarList")
    fun calendarList(@Query("month") month: String): Observable<CommonResponse<MutableList<CalendarSaleData>>>

    /**
     * 金币首页数据
     *  */
    @GET("/userPit/getMokengCoinData")
    fun coinHome(): Observable<CommonResponse<CoinHome?>>
}
