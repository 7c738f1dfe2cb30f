/*
 * Declares the server endpoints for the account side of the app as a Retrofit interface. These
 * cover login and registration by form, access token, WeChat or Alipay, as well as profile edits,
 * saved addresses, records for points, balance, diamonds and draws, payment signing, cash
 * withdrawal, notification switches, badges, studios, platform binding, browsing history, wants,
 * follows and agents. Retrofit generates the implementation from the annotations, so the interface
 * holds no state, and each call yields an RxJava Observable of CommonResponse around the payload.
 * Withdrawal takes two calls: applyCash submits an amount and returns a string, and
 * applyCashVerify then submits a cashId together with a code.
 */
package com.dralania.mokeng.app.data.api.service

import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.AgentDetail
import com.dralania.mokeng.app.data.entity.AgentInfo
import com.dralania.mokeng.app.data.entity.BadgeInfo
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.FocusInfo
import com.dralania.mokeng.app.data.entity.RechargeConfig
import com.dralania.mokeng.app.data.entity.RechargeRecord
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.data.entity.ScoreInfo
import com.dralania.mokeng.app.data.entity.ScoreRecord
import com.dralania.mokeng.app.data.entity.StudioCategory
import com.dralania.mokeng.app.data.entity.StudioDetail
import com.dralania.mokeng.app.data.entity.StudioPrototype
import com.dralania.mokeng.app.data.entity.StudioSeries
import com.dralania.mokeng.app.data.entity.SwitchInfo
import com.dralania.mokeng.app.data.entity.UserBand
import com.dralania.mokeng.app.data.entity.UserExpertInfo
import com.dralania.mokeng.app.data.entity.UserHomePageNum
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.DiamondCash
import com.dralania.mokeng.app.data.entity.newversion.EditNameData
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import com.dralania.mokeng.app.data.entity.newversion.LuckyInfo
import com.dralania.mokeng.app.data.entity.newversion.PersonalHome
import com.dralania.mokeng.app.data.entity.newversion.UserCenterHomeContainer
import com.dralania.mokeng.app.data.entity.newversion.WithdrawalCash
import com.dralania.mokeng.app.pay.WeChatPayModel

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface UserService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/user/loginOrRegister")
    fun login(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<UserInfo>>

    /**
     * 初始化用户
     */
    @POST("/user/initUser")
    fun initUser(): Observable<CommonResponse<String>>

    /**
     * 快速登录
     */
    @FormUrlEncoded
    @POST("/user/fastRegister")
    fun fastRegister(@Field("accessToken") accessToken: String): Observable<CommonResponse<UserInfo>>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("/user/bandUser")
    fun bandPhone(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<UserInfo>>

    /**
     * 修改个人信息-完善资料接口
     */
    @FormUrlEncoded
    @POST("/user/editUser")
    fun updateUserInfo(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<UserInfo>>

    /**
     * 常用地址-新增/修改
     */
    @FormUrlEncoded
    @POST("/userAddress/saveOrUpdateAddress")
    fun addressUpdate(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<CommonResponse<Void>>

    /**
     * 常用地址-删除
     */
    @FormUrlEncoded
    @POST("/userAddress/deleteAddress")
    fun addressDelete(@Field(value = "id") id: String): Observable<CommonResponse<Void>>

    /**
     * 常用地址-列表
     */
    @GET("/userAddress/getList")
    fun addressList(): Observable<CommonResponse<MutableList<AddressInfo>>>

    /**
     * 红点
     */
    @GET("/order/getRedPointList")
    fun redPoint(@Query("roleType") roleType: Int): Observable<CommonResponse<MutableList<RedPoint>>>

    /**
     * 用户信息
     */
    @GET("/user/info")
    fun getUserInfo(@Query("targetId") targetId: String): Observable<CommonResponse<UserInfo>>

    /**
     * Overloads the one-argument getUserInfo for the same /user/info endpoint. It adds an HTTP
     * header named userId with the given value to this request only, while targetId stays a query
     * parameter. Kotlin and the JVM tell the two overloads apart by their parameter count, and
     * Retrofit parses each one separately, so both return a UserInfo response. For example,
     * getUserInfo("a", "b") sends GET /user/info?targetId=a with the header userId: b.
     */
    @GET("/user/info")
    fun getUserInfo(@Query("targetId") targetId: String, @Header(value = "userId") userId: String): Observable<CommonResponse<UserInfo>>

    /**
     * 积分、钻石
     */
    @GET("/user/getMoney")
    fun getMoney(): Observable<CommonResponse<UserInfo>>

    /**
     * 主页信息
     */
    @GET("/user/getHomepageNum")
    fun getUserHomepageNum(@Query("targetId") targetId: String): Observable<CommonResponse<UserHomePageNum>>

    /**
     * 用户信息-融云
     */
    @GET("/user/getRyUser")
    fun getUserInfoRy(@Query("targetId") targetid: String): Observable<CommonResponse<UserInfo>>

    /**
     * 专家列表, 可搜索
     */
    @GET("/user/getExpertList")
    fun getUserExpertList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<UserExpertInfo>>>

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("/userConfig/sendCode")
    fun sendCode(@Field("sendType") sendType: Int, @Field("mobile") mobile: String): Observable<CommonResponse<Void>>

    /**
     * 用户签到余额信息
     */
    @GET("/user/getScore")
    fun userScore(): Observable<CommonResponse<ScoreInfo>>

    /**
     * 积分记录
     */
    @GET("/vipScoreRecord/getList")
    fun scoreRecord(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<ScoreRecord>>>

    /**
     * 余额记录
     */
    @GET("/userMoneyRecord/getList")
    fun rechargeRecord(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<RechargeRecord>>>

    /**
     * 钻石充值记录
     */
    @GET("/userDiamondRecord/getList")
    fun diamondRecord(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<RechargeRecord>>>

    /**
     * 抽奖记录
     */
    @GET("/luckReward/getLuckRecordList")
    fun oqRecord(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<RechargeRecord>>>

    /**
     * 积分签到-积分兑换列表
     */
    @GET("/user/exchangeInfo")
    fun rechargeExchange(): Observable<CommonResponse<RechargeConfig>>

    /**
     * 充值配置
     */
    @GET("/rechargeConfig/getList")
    fun rechargeConfig(@Query("type") type: Int): Observable<CommonResponse<RechargeConfig>>

    /**
     * 微信支付
     */
    @FormUrlEncoded
    @POST("/wxpay/getAppPaySign")
    fun weSign(@Field("orderId") orderId: String, @Field("type") type: Int): Observable<CommonResponse<WeChatPayModel>>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/wxauth/checkBand")
    fun weLogin(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<UserInfo>>

    /**
     * 支付宝支付sign
     */
    @FormUrlEncoded
    @POST("/alipay/getPaySign")
    fun aLiSign(@Field("orderId") orderId: String, @Field("type") type: Int): Observable<CommonResponse<String>>

    /**
     * 支付宝登录获取带鉴权参数的 sign
     */
    @POST("/aliauth/getAliAuthSign")
    fun aliLoginSign(): Observable<CommonResponse<String>>

    /**
     * 支付宝登录
     */
    @FormUrlEncoded
    @POST("/aliauth/checkBand")
    fun aliLogin(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<UserInfo>>

    /**
     * 积分提现-提现金额信息
     */
    @GET("/userCashRecord/cashInfo")
    fun userCashInfo(): Observable<CommonResponse<WithdrawalCash>>

    /**
     * 积分提现-去提现
     */
    @FormUrlEncoded
    @POST("/userCashRecord/applyCash")
    fun applyCash(@Field("money") money: String): Observable<CommonResponse<String>>

    /**
     * 积分提现-去提现--校验
     */
    @FormUrlEncoded
    @POST("/userCashRecord/verifyCash")
    fun applyCashVerify(@Field("cashId") cashId: String, @Field("code") code: String): Observable<CommonResponse<Any>>

    /**
     *  用户通知首页
     */
    @GET("/pushSwitch/getSwitchList")
    fun switchList(): Observable<CommonResponse<MutableList<SwitchInfo>>>

    /**
     * 用户通知首页-编辑开关
     */
    @FormUrlEncoded
    @POST("/pushSwitch/editSwitch")
    fun switchEdit(@Field("id") id: String, @Field("status") status: Int): Observable<CommonResponse<Void>>

    /**
     * 徽章-列表
     */
    @GET("/userBadge/getBadges")
    fun badgeList(@Query("targetId") targetId: String): Observable<CommonResponse<MutableList<BadgeInfo>>>

    /**
     * 徽章-详情
     */
    @GET("/userBadge/getBadgeByType")
    fun badgeDetail(@Query("type") type: Int): Observable<CommonResponse<MutableList<BadgeInfo>>>

    /**
     * 工作室详情
     */
    @GET("/studio/getInfo")
    fun studioDetail(@QueryMap map: Map<String, Any>): Observable<CommonResponse<StudioDetail>>

    /**
     * 工作室列表
     */
    @GET("/studio/getList")
    fun studioList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<StudioDetail>>>

    /**
     * 工作室原型列表
     */
    @GET("/prototype/getList")
    fun studioPrototypeList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<StudioPrototype>>>

    /**
     * 工作室分类列表
     */
    @GET("/stuCategory/getList")
    fun studioCategoryList(): Observable<CommonResponse<MutableList<StudioCategory>>>

    /**
     * 工作室系列列表
     */
    @GET("/studioSeries/getList")
    fun studioSeries(@Query("targetId") targetId: String, @Query("type") type: Int): Observable<CommonResponse<StudioSeries>>

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("/user/realAuth")
    fun userAuth(@Field("realName") realName: String, @Field("cardNum") cardNum: String): Observable<CommonResponse<Any>>

    /**
     * 绑定平台
     */
    @FormUrlEncoded
    @POST("/userBand/goBand")
    fun userBand(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<CommonResponse<Boolean>>

    /**
     * 绑定信息认证
     */
    @POST("/userBand/checkUserBand")
    fun checkUserBand(): Observable<CommonResponse<MutableList<UserBand>>>

    /**
     * 历史浏览-列表
     */
    @GET("/userBrowseRecord/getList")
    fun historyBrowse(): Observable<CommonResponse<MutableList<HistoryBrowse>>>

    /**
     * 我想要-列表
     */
    @GET("/userCollect/getCollProList")
    fun wantList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<HistoryBrowse>>>

    /**
     * 我想要-收藏
     */
    @FormUrlEncoded
    @POST("/userCollect/addColl")
    fun addWant(@Field("targetId") targetId: String, @Field("type") type: Int): Observable<CommonResponse<Int>>

    /**
     * 用户中心首页
     */
    @GET("/order/getHomeOwnList")
    fun userCenterHome(@QueryMap map: Map<String, Any>): Observable<CommonResponse<UserCenterHomeContainer>>

    /**
     * 个人中心
     */
    @GET("/user/getPersonalHome")
    fun personalHome(): Observable<CommonResponse<PersonalHome>>

    /**
     * 编辑名称
     */
    @GET("/user/editNameData")
    fun editNameData(): Observable<CommonResponse<EditNameData>>

    /**
     * 检查邀请码
     */
    @GET("/user/checkInviteCode")
    fun checkInviteCode(@Query("inCode") inCode: String): Observable<CommonResponse<Void>>

    /**
     * 砖石-金额协议
     */
    @GET("/userDiamondRecord/getUnionInfo")
    fun diamondScoreInfo(): Observable<CommonResponse<DiamondCash>>

    /**
     * 砖石-兑换积分
     */
    @FormUrlEncoded
    @POST("/userDiamondRecord/exchangeUnionScore")
    fun diamondScore(@Field("diamond") diamond: String): Observable<CommonResponse<Void>>

    /**
     * 我的抽奖次数-信息
     */
    @GET("/userOqRecord/getInfo")
    fun oqInfo(): Observable<CommonResponse<LuckyInfo>>

    /**
     * 我的关注
     */
    @GET("/userRelation/getFollowList")
    fun followList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<FocusInfo>>>

    /**
     * 我的粉丝
     */
    @GET("/userRelation/getFansList")
    fun fansList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<FocusInfo>>>

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("/userRelation/follow")
    fun follow(@Field("targetId") targetId: String): Observable<CommonResponse<Int>>

    /**
     * 代理-详情
     */
    @GET("/agent/getInfo")
    fun agentDetail(@QueryMap map: Map<String, Any>): Observable<CommonResponse<AgentDetail>>

    /**
     * 代理-列表
     */
    @GET("/agent/getList")
    fun agentList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<AgentInfo>>>
}
