/*
 * Declares the server endpoints for circles, dynamic posts, replies, order comments, topics, votes
 * and creator pages as a Retrofit interface. Retrofit builds the implementation at runtime from
 * the annotations, so these methods hold no logic and no state. Every method returns an RxJava
 * Observable of CommonResponse around the payload, and CommonResponse<Void> is used where the body
 * carries no data the client reads. GET methods send their arguments as URL query parameters
 * through @Query or @QueryMap, while @FormUrlEncoded POST methods send them as form fields through
 * @Field or @FieldMap. Some paths are shared: interactionDetail and newsDetail both call
 * /dynamic/getInfo and both return InteractionInfo.
 */
package com.dralania.mokeng.app.data.api.service

import com.dralania.mokeng.app.data.entity.CircleApplyUser
import com.dralania.mokeng.app.data.entity.CircleInfo
import com.dralania.mokeng.app.data.entity.CircleUserInteraction
import com.dralania.mokeng.app.data.entity.CommentInfo
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.InteractionInfo
import com.dralania.mokeng.app.data.entity.NewsInfo
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.ReplyTotal
import com.dralania.mokeng.app.data.entity.UserExpertInfo
import com.dralania.mokeng.app.data.entity.newversion.AuthorData
import com.dralania.mokeng.app.data.entity.newversion.AuthorDataWeekly
import com.dralania.mokeng.app.data.entity.newversion.AuthorGrowUp
import com.dralania.mokeng.app.data.entity.newversion.AuthorHome
import com.dralania.mokeng.app.data.entity.newversion.AuthorHotTopic
import com.dralania.mokeng.app.data.entity.newversion.AuthorIncome
import com.dralania.mokeng.app.data.entity.newversion.AuthorTaskEntity
import com.dralania.mokeng.app.data.entity.newversion.AuthorVideoCondition
import com.dralania.mokeng.app.data.entity.newversion.Topic
import com.dralania.mokeng.app.data.entity.newversion.Vote

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface TopicService {
    /**
     * 圈子-推荐
     */
    @GET("/mokengCircle/getRecommendList")
    fun circleRecommend(): Observable<CommonResponse<MutableList<CircleInfo>>>

    /**
     * 圈子-热门
     */
    @GET("/mokengCircle/getHotList")
    fun circleHot(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<CircleInfo>>>

    /**
     * 圈子-我的
     */
    @GET("/mokengCircle/getMyCircleList")
    fun circleMy(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<CircleInfo>>>

    /**
     * 圈子-我的管理
     */
    @GET("/mokengCircle/getMyManageCircle")
    fun circleMyManage(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<CircleInfo>>>

    /**
     * 圈子-详情
     */
    @GET("/mokengCircle/getInfo")
    fun circleDetail(@Query("targetId") targetId: String): Observable<CommonResponse<CircleInfo>>

    /**
     * 圈成员列表，用于搜索
     */
    @GET("/mokengCircle/getCircleUserList")
    fun circleMemberList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<UserExpertInfo>>>

    /**
     * 圈子-设置
     */
    @FormUrlEncoded
    @POST("/mokengCircle/editCircle")
    fun circleSetting(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 圈子管理接口
     */
    @FormUrlEncoded
    @POST("/circleApply/setManager")
    fun circleAdmin(@Field("circleId") circleId: String, @Field("targetUserId") targetUserId: String): Observable<CommonResponse<Int>>

    /**
     * 圈子动态--圈子发布的
     */
    @GET("/dynamic/getCircleList")
    fun circleDynamic(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 圈子申请列表
     */
    @GET("/circleApply/getApplyList")
    fun circleApplyList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<CircleApplyUser>>>

    /**
     * 圈子申请处理
     */
    @FormUrlEncoded
    @POST("/circleApply/manageApply")
    fun circleApplyManage(@Field("id") id: String, @Field("type") type: Long): Observable<CommonResponse<Int>>

    /**
     * 圈子申请
     */
    @FormUrlEncoded
    @POST("/circleApply/apply")
    fun circleApply(@Field("targetId") targetId: String, @Field("content") content: String): Observable<CommonResponse<Int>>

    /**
     * 移除圈子用户
     */
    @FormUrlEncoded
    @POST("/circleApply/removeCircle")
    fun circleUserRemove(@Field("circleId") circleId: String, @Field("targetUserId") targetUserId: String): Observable<CommonResponse<Void>>

    /**
     * 圈用户禁言，或关闭自己的圈
     */
    @FormUrlEncoded
    @POST("/circleBlackRecord/forbidTalk")
    fun circleTalk(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 动态-个人中心-我的圈子
     */
    @GET("/dynamic/getUserCircleList")
    fun circleUserInteraction(@QueryMap map: Map<String, Any>): Observable<CommonResponse<CircleUserInteraction>>

    /**
     * 圈子申退
     */
    @FormUrlEncoded
    @POST("/circleApply/quit")
    fun circleQuit(@Field("targetId") targetId: String): Observable<CommonResponse<Void>>

    /**
     * 动态-推荐
     */
    @GET("/dynamic/getImgList")
    fun dynamicRecommendList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 动态-专家
     */
    @GET("/dynamic/getExpertList")
    fun dynamicExpertList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 动态-官方
     */
    @GET("/dynamic/getOfficialList")
    fun dynamicOfficialList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 动态-专题
     */
    @GET("/dynamic/getTopicList")
    fun dynamicTopicList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 动态-转发
     */
    @GET("/dynamic/getShareList")
    fun dynamicShareList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 动态-热门
     */
    @GET("/dynamic/getHotDynaList")
    fun dynamicHotList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 问答-首页列表
     */
    @GET("/dynamic/getHomeList")
    fun dynamicHomeList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * Targets the same /dynamic/getHomeList endpoint as dynamicHomeList, with the same map
     * argument and the same result type. Retrofit parses each method on its own, so the two stay
     * independent: a change to the path or types of one does not carry over to the other.
     */
    @GET("/dynamic/getHomeList")
    fun dynamicHomeList1(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 动态-关注
     */
    @GET("/dynamic/getFollowList")
    fun dynamicFollowList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 动态-详情
     */
    @GET("/dynamic/getInfo")
    fun interactionDetail(@Query("targetId") targetId: String): Observable<CommonResponse<InteractionInfo>>

    /**
     * 工作室通知详情-复用动态详情
     */
    @GET("/bigFactoryNotice/getInfo")
    fun studioNoticeDetail(@Query("targetId") targetId: String): Observable<CommonResponse<InteractionInfo>>

    /**
     * 动态-发布
     */
    @FormUrlEncoded
    @POST("/dynamic/addDynamic")
    fun dynamicAdd(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 动态-删除
     */
    @FormUrlEncoded
    @POST("/dynamic/deleteDynamic")
    fun dynamicDelete(@Field("id") id: String): Observable<CommonResponse<Void>>

    /**
     * 动态-点赞
     */
    @FormUrlEncoded
    @POST("/praise/addPraise")
    fun dynamicPraise(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 动态-获取点赞列表
     */
    @GET("/praise/getList")
    fun dynamicPraiseList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<Reply>>>

    /**
     * 动态-获取腾讯签名
     */
    @POST("/tencent/getSignature")
    fun videoSignature(): Observable<CommonResponse<String>>

    /**
     * 动态-视频事件
     */
    @GET("/dynamic/videoRead")
    fun dynamicTikTokEvent(@Query("targetId") targetId: String): Observable<CommonResponse<Void>>

    /**
     * 动态-获取抖音列表
     */
    @GET("/dynamic/getVideoList")
    fun dynamicTikTok(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 获取资讯列表
     */
    @GET("/dynamic/getList")
    fun getNewsList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<NewsInfo>>>

    /**
     * 新闻详情-复用的动态详情接口
     */
    @GET("/dynamic/getInfo")
    fun newsDetail(@Query("targetId") targetId: String): Observable<CommonResponse<InteractionInfo>>

    /**
     * 资讯或动态 评论列表
     */
    @GET("/reply/getList")
    fun replyList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ReplyTotal>>

    /**
     * 资讯或动态 发布评论
     */
    @FormUrlEncoded
    @POST("/reply/addReply")
    fun replyAdd(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>

    /**
     * 资讯或动态 评论子列表
     */
    @GET("/reply/getChildren")
    fun replyChildren(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ReplyTotal>>

    /**
     * 资讯或动态 删除评论
     */
    @FormUrlEncoded
    @POST("/reply/deleteReply")
    fun replyDelete(@Field("id") id: String): Observable<CommonResponse<Void>>

    /**
     * 订单-评论列表
     */
    @GET("/orderComment/getCommentList")
    fun commentList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<CommentInfo>>>

    /**
     * 话题-列表
     */
    @GET("/topic/getList")
    fun topicList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<Topic>>>

    /**
     * 话题-新增
     */
    @FormUrlEncoded
    @POST("/topic/addTopic")
    fun topicNew(@Field("name") name: String): Observable<CommonResponse<Topic>>

    /**
     * 话题-详情
     */
    @GET("/topic/getInfo")
    fun topicInfo(@Query("targetId") targetId: String): Observable<CommonResponse<Topic>>

    /**
     * 投票
     */
    @FormUrlEncoded
    @POST("/userVoteRecord/vote")
    fun vote(@Field("titleId") titleId: String, @Field("optionId") optionId: String): Observable<CommonResponse<Vote>>

    /**
     * 创作者流程-申请视频号
     */
    @GET("/creatorInfo/applyVideo")
    fun authorVideoSignUp(): Observable<CommonResponse<Any>>

    /**
     * 创作者流程-申请视频号条件
     */
    @GET("/creatorInfo/applyPage")
    fun authorVideoSignUpCondition(): Observable<CommonResponse<MutableList<AuthorVideoCondition>>>

    /**
     * 创作者流程-创作者任务
     */
    @GET("/creatorMission/getMissionList")
    fun authorTask(): Observable<CommonResponse<AuthorTaskEntity>>

    /**
     * 创作者流程-创作者动态
     */
    @GET("/creatorInfo/getDynamicList")
    fun authorDynamic(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<InteractionInfo>>>

    /**
     * 创作者流程-创作者数据
     */
    @GET("/creatorInfo/getDataCenter")
    fun authorData(@Query("time") time: Int): Observable<CommonResponse<AuthorData>>

    /**
     * 创作者流程-创作者周榜
     */
    @GET("/creatorInfo/getWeekly")
    fun authorDataWeekly(): Observable<CommonResponse<AuthorDataWeekly>>

    /**
     * 创作者流程-创作者热门
     */
    @GET("/topic/getHotList")
    fun authorHotTopic(@QueryMap map: Map<String, Any>): Observable<CommonResponse<MutableList<AuthorHotTopic>>>

    /**
     * 创作者流程-创作者首页
     */
    @GET("/creatorInfo/getIndexData")
    fun authorHomeData(): Observable<CommonResponse<AuthorHome>>

    /**
     * 创作者流程-创作者收益
     */
    @GET("/creatorInfo/getProfitInfo")
    fun authorIncome(@Query("type") type: Int): Observable<CommonResponse<AuthorIncome>>

    /**
     * 创作者流程-创作者新手
     */
    @GET("/creatorInfo/getCreatorPlan")
    fun authorGrowUp(): Observable<CommonResponse<AuthorGrowUp>>
}
