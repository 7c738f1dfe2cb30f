/*
 * Holds the app's request paths as compile-time String constants in the companion object of an
 * interface. Callers read each path as Api.Name. Each value is only a relative path: most start
 * with a slash, a few do not, and no host, HTTP method or parameters are defined here. Joining a
 * path to a host and sending the request is left to the code that reads it. Constants are grouped
 * by feature between Begin/End marker comments, and a few paths are shared by two names. Because
 * const vals are inlined at each use site, a changed value reaches callers only when they are
 * recompiled.
 */
package com.dralania.mokeng.app.data.api

/**
 * Declares no abstract members, so nothing implements or overrides it; the interface serves only
 * as a namespace for the constants in its companion object.
 */
interface Api {
    /**
     * Companion members of an interface are reached through the interface name without any
     * instance, and each const val here must be a String fixed at compile time.
     */
    companion object {
        //动态----Begin
        //话题列表
        const val TopicList = "/topic/getList"

        //新建话题
        const val TopicNew = "/topic/addTopic"

        //话题详情
        const val TopicInfo = "/topic/getInfo"
        //热门话题列表
        const val AuthorHotTopic = "/topic/getHotList"

        //动态列表
        const val NewsList = "/dynamic/getList"

        //我的动态
        const val DynamicHomeList = "/dynamic/getHomeList"

        //主播动态
        const val DynamicExpertList = "/dynamic/getExpertList"

        //推荐动态列表
        const val DynamicRecommendList = "/dynamic/getImgList"

        //分享动态列表
        const val DynamicShareList = "/dynamic/getShareList"

        //发表动态
        const val DynamicAdd = "/dynamic/addDynamic"

        //动态点赞
        const val DynamicPraise = "/praise/addPraise"

        //点赞列表
        const val DynamicPraiseList = "/praise/getList"

        //热门动态
        const val DynamicHotList = "/dynamic/getHotDynaList"

        //话题动态列表
        const val DynamicTopicList = "/dynamic/getTopicList"

        //关注动态列表
        const val DynamicFollowList = "/dynamic/getFollowList"

        //获取话题官方动态
        const val DynamicOfficialList = "/dynamic/getOfficialList"

        //删除动态
        const val DynamicDelete = "/dynamic/deleteDynamic"

        //动态详情
        const val DynamicDetail = "/dynamic/getInfo"

        //抖音列表
        const val DynamicTikTok = "/dynamic/getVideoList"

        //抖音事件上报
        const val DynamicTikTokEvent = "/dynamic/videoRead"
        //新增动态评论
        const val ReplyAdd = "/reply/addReply"

        //动态-评论列表
        const val ReplyList = "/reply/getList"

        //删除动态评论
        const val ReplyDelete = "/reply/deleteReply"

        //动态-评论回复列表
        const val ReplyChildren = "/reply/getChildren"
        //话题广场
        const val IndexJump = "/common/indexJump"
        //动态-评论--End

        //排行榜
        const val Ranking = "/luckReward/consumeRankList"

        //动态----End

        //圈子----Begin
        //圈子合集--自己圈子/最热圈子/推荐圈子
        const val CircleMy = "/mokengCircle/getMyCircleList"
        //圈子合集--推荐圈子
        const val CircleRecommend = "/mokengCircle/getRecommendList"
        //圈子合集--最热圈子
        const val CircleHot = "/mokengCircle/getHotList"

        //我的管理圈子
        const val CircleMyManage = "/mokengCircle/getMyManageCircle"

        //圈子详情
        const val CircleInfo ="/mokengCircle/getInfo"

        //圈子设置
        const val CircleSetting ="/mokengCircle/editCircle"

        //圈子动态列表
        const val CircleDynamic = "/dynamic/getCircleList"

        //用户圈子互动列表
        const val CircleUserInteraction ="/dynamic/getUserCircleList"

        //圈子申请列表
        const val CircleApplyList ="/circleApply/getApplyList"

        //圈子成员列表
        const val CircleMemberList ="/mokengCircle/getCircleUserList"

        //处理申请
        const val CircleApplyManage ="/circleApply/manageApply"

        //申请加入圈子
        const val CircleApply ="/circleApply/apply"

        //退出圈子
        const val CircleQuit ="/circleApply/quit"

        //被踢出圈
        const val CircleUserRemove ="/circleApply/removeCircle"

        //禁言、解除禁言
        const val CircleTalk ="/circleBlackRecord/forbidTalk"

        //设置某用户是否管理作者
        const val CircleAdmin ="/circleApply/setManager"

        //圈子----End

        //我的----Begin
        //个人中心--猜你喜欢
        const val BoughtProto = "/prototype/v2/getBoughtProtoList"
        //个人中心-Header
        const val PersonalHome = "/user/getPersonalHome"
        //个人中心--我的勾藏
        const val MineWantList = "/userCollect/getCollProList"
        //个人中心--我的预约
        const val MineReserveList = "/userProReserve/getReserveList"
        //个人中心--我的预约删除
        const val MineReserveCancel = "/userProReserve/cancel"
        //个人中心--预约提醒已读
        const val MineReserveRead = "/userProReserve/reserveRead"
        //个人中心--我的红点
        const val MineRedPoint = "/order/getRedPointList"
        //个人中心--我的地址列表
        const val MineAddressList = "/userAddress/getList"
        //个人中心--我的地址删除
        const val MineAddressDelete = "/userAddress/deleteAddress"
        //个人中心--我的地址增改
        const val MineAddressNew = "/userAddress/saveOrUpdateAddress"
        //个人中心--我的优惠券
        const val MineCoupon = "/userCoupon/getList"
        //个人中心--我的代币券兑换
        const val MineCouponDiamond = "/userCoupon/useDiamond"
        //个人中心--开关列表
        const val MineSwitchList = "/pushSwitch/getSwitchList"
        //个人中心--开关更新
        const val MineSwitchEdit = "/pushSwitch/editSwitch"
        //个人中心--我的勋章
        const val MineMedal = "/userMedal/getMedals"
        //个人中心--关于我们
        const val MineAboutUs = "/projectConfig/getAboutUs"
        //个人中心--作者主页基本信息
        const val AuthorHomeData = "/creatorInfo/getIndexData"
        //个人中心--作者报名页面信息
        const val AuthorVideoSignUpCondition = "/creatorInfo/applyPage"
        //个人中心--作者报名
        const val AuthorVideoSignUp = "/creatorInfo/applyVideo"
        //个人中心--收益说明
        const val AuthorIncome = "/creatorInfo/getProfitInfo"
        //个人中心--周榜信息
        const val AuthorDataWeekly = "/creatorInfo/getWeekly"
        //个人中心--数据中心信息
        const val AuthorData = "/creatorInfo/getDataCenter"
        //个人中心--创作者任务列表
        const val AuthorTask = "/creatorMission/getMissionList"
        //个人中心--作者成长计划
        const val AuthorGrowUp = "/creatorInfo/getCreatorPlan"
        //个人中心--作者动态
        const val AuthorDynamic = "/creatorInfo/getDynamicList"
        //预言家
        const val UserPlayList = "/mokengTab/usersPlayList"
        //个人信息编辑
        const val UpdateUserInfo = "/user/editUser"
        //个人中心--个人信息
        const val getUserInfo="/user/info"
        //个人主页数量统计
        const val getUserHomepageNum = "/user/getHomepageNum"
        //粉丝、关注
        const val FansFollowList = "/userRelation/getFansAndFollows"
        /**
         * Fans and follows are also served together by FansFollowList above; this path and
         * FollowList read each side separately from the same /userRelation controller.
         */
        const val FansList = "/userRelation/getFansList"
        const val FollowList = "/userRelation/getFollowList"
        const val Follow = "/userRelation/follow"
        //头像框、皮肤
        const val FrameList = "/avatarFrame/getList"
        /**
         * Shares the /avatarFrame controller with FrameList, FrameWear and SkinList, so skin lists
         * come from the same controller as frames.
         */
        const val FrameBuy = "/avatarFrame/buyFrame"
        const val FrameWear = "/avatarFrame/chooseFrame"
        const val SkinList = "/avatarFrame/getSkinList"
        //徽章
        const val badgeList = "/userBadge/getBadges"
        /**
         * Pairs with badgeList on /userBadge: that one calls getBadges, this one getBadgeByType.
         */
        const val badgeDetail = "/userBadge/getBadgeByType"
        //个人中心--主页
        const val UserCenterHome = "/order/getHomeOwnList"
        /**
         * Both this and UserCenterHome sit under /order even though they are grouped with the
         * personal center; UserCenterProductHide posts to /order/setHide on the same controller.
         */
        const val UserCenterProduct = "/order/getOwnOrderInfo"
        const val UserCenterProductHide = "/order/setHide"
        //我的----End
        const val GiftFragmentInfo = "/proPrizePool/getFragmentInfo"
        /**
         * The three /proPrizePool paths sit outside any Begin/End group; GiftResult names the
         * compose path on that controller.
         */
        const val GiftFragmentCount = "/proPrizePool/getFragmentNum"
        const val GiftResult = "/proPrizePool/compose"

        //首页----Begin
        //首页数据
        const val InitHome = "/floor/getFloorArr"

        //商品搜索
        const val ProductSearch = "/product/searchList"

        //热销商品
        const val ProductHotSell = "/product/getHotSellList"

        //新品上市
        const val ProductList = "/product/getList"

        //热门排行
        const val HotSell = "/prototype/v2/getRankList"

        //新人专享
        const val ProtoNewPeople = "/prototype/v2/getNewPeopleList"

        //限时推荐
        const val ProtoToday = "/prototype/v2/getTodayList"

        //提交想购信息
        const val BuyDemandOrderSubmit = "/order/addWantSuppOrder"

        //热卖-原型list
        const val ProtoTypeList = "/prototype/v2/getMokengNewList"
        //分区-市场
        const val ProtoTypeTransfer = "/product/v2/getProtoTransfer"
        //分区-限时预售
        const val ProtoTypePresell = "/product/v2/getProtoPresell"
        //分区-摩坑现货
        const val ProtoTypeSpot = "/product/v2/getProtoSpot"
        //分区-全部预约
        const val ProtoTypeReserve = "/product/v2/getProtoReserve"
        //分区-原型头部信息
        const val ProtoTypeInfo = "/prototype/v2/info"
        //原型搜索结果推荐
        const val ProtoTypeRecommend = "/search/getRecommendList"
        //根据原型获取工作室下正在转卖的商品列表（排除自己的）
        const val ProtoTypeMyTrans = "/product/v2/getTransProBySku"
        //二手市场
        const val ProtoTypeSecondHand = "/product/v2/getHouseSpotList"
        //人气精选
        const val PopularSelection = "/prototype/v2/getPopList"


        //热门推荐商品
        const val ProductRecommend = "/product/getRecommendList"

        //商品提示文案
        const val ProductWarn = "/product/getWarnTxt"


        //IP标签
        const val IpClassifyList = "/ipClassify/getDefaultList"

        //IP列表
        const val IpClassify = "/ipClassify/getAllList"

        //搜索结果
        const val ProductByIp = "/product/getListByIp"

        //留档
        const val ProductDeposit = "/product/addMokengHousePro"

        //希望通知编辑
        const val ProductWant = "/userCollect/addColl"

        //在售商品列表
        const val SellingProduct = "/product/v2/getSellingProList"
        //寄存状态校验
        const val OrderDepositVisible = "/product/v2/isDepositMokeng"

        //商品详情
        const val ProductDetail = "/product/getInfo"
        //商品发布、编辑、下架
        const val ProductAdd = "/product/addProduct"
        /**
         * Has the same value as TransSubmit in the transfer market block, so both names reach one
         * endpoint, and editing one constant does not change the other.
         */
        const val ProductAddTransfer = "/product/addTransferProduct"
        const val ProductEdit = "/product/editProduct"
        /**
         * Uses /product/offShelves, while TransOffShelf below uses /product/offShelf in the
         * singular; these are two different paths on the same controller.
         */
        const val ProductOffShelves = "/product/offShelves"
        const val ProductAdminDelete = "/product/adminOffproduct"
        const val ProductTransferInfo = "/product/getTransferEditInfo"
        const val ProductCloseToday = "/product/getCloseTodayList"
        //预约
        const val ReserveAdd = "/userProReserve/reserve"
        //Tab
        const val GetTab = "/mokengTab/getTab"
        /**
         * Uses the /mokengTab2 controller, while GetTab above and UserPlayList use /mokengTab.
         */
        const val Tab2List = "/mokengTab2/getList"
        //博物馆
        const val MuseumInfo = "/common/museumInfo"


        //首页----End

        //搜索----Begin
        //热门推荐
        const val HotLabel = "/label/getHotLabel"

        //搜索记录
        const val SearchRecord = "/searchActRecord/record"

        //搜索文本
        const val SearchLabel = "/search/getText"
        //总搜索
        const val SearchGlobal = "/search/searchByType"
        //总搜索
        const val SearchGlobalAll = "/search/searchAll"

        //搜索----End

        //原型市场----Begin
        //今日卖家
        const val UserCenterSell = "/product/v2/getHomeSellList"
        //已购买商品
        const val BoughtProtoSearch = "/prototype/search"
        //近期热门原型
        const val WantProtoSearch = "/prototype/v2/getRecentHotList"
        //求购原型--提交
        const val ProductFastSellSubmit = "/order/addWantOrder"
        //快速出售详情
        const val ProductFastSellDetail = "/productWant/cashInfo"
        //urg(快速购买求购)原型列表
        const val ProductFastSellList = "/product/v2/getCashSku"
        //查询转让商品列表
        const val TransList = "/product/getTransList"
        //转让商品编辑信息
        const val TransDetail = "/product/getTransInfo"
        //转让商品现货信息
        const val TransSpot = "/product/transInfo"
        //转让商品下架
        const val TransOffShelf = "/product/offShelf"
        //转让商品提交
        const val TransSubmit = "/product/addTransferProduct"
        //原型市场----End

        //登录----Begin
        //注册/登录
        const val Login = "/user/loginOrRegister"

        //用户更新信息
        const val InitUser = "/user/initUser"

        /**
         * checkUserBand and UserBand share /userBand, one on checkUserBand and one on goBand;
         * WeLogin and AliLogin check binding on their own auth controllers instead.
         */
        const val checkUserBand = "/userBand/checkUserBand"

        const val UserBand = "/userBand/goBand"

        /**
         * Sits under /user beside editUser (UpdateUserInfo) but is a separate path, so name edits
         * and general profile edits go to different endpoints.
         */
        const val editNameData = "/user/editNameData"

        //发送验证码
        const val SendCode = "/userConfig/sendCode"

        //微信登录
        const val WeLogin = "/wxauth/checkBand"

        //支付宝登录
        const val AliLogin = "/aliauth/checkBand"
        /**
         * Shares /aliauth with AliLogin; the Alipay payment sign is a different path, aLiPaySign
         * on /alipay.
         */
        const val AliLoginSign = "/aliauth/getAliAuthSign"

        //邀请码校验
        const val checkInviteCode = "/user/checkInviteCode"

        //人机校验
        const val RobotCheck = "/common/robotCheck"
        //登录----End

        //用户----Begin
        const val getMoney = "/user/getMoney"

        /**
         * Under /user like getUserInfo (/user/info), but a distinct path.
         */
        const val getUserInfoRy = "/user/getRyUser"

        /**
         * Differs from IntegralDetail only by the v2 segment in /user/v2/getScore, so both score
         * paths exist side by side.
         */
        const val getUserScore = "/user/getScore"

        //获取用户预言家列表
        const val getUserExpertList = "/user/getExpertList"

        //手机绑定
        const val BandPhone = "/user/bandUser"

        /**
         * applyCash, userCashInfo and applyCashVerify all use /userCashRecord, on applyCash,
         * cashInfo and verifyCash respectively.
         */
        const val applyCash = "/userCashRecord/applyCash"

        const val userCashInfo = "/userCashRecord/cashInfo"

        const val applyCashVerify = "/userCashRecord/verifyCash"

        const val IntegralDetail = "/user/v2/getScore"

        //积分记录
        const val scoreRecord = "/vipScoreRecord/getList"

        //积分兑换优惠券
        const val IntegralCouponExchange = "/vipCouponConfig/exchange"

        //快速注册
        const val FastRegister = "/user/fastRegister"

        //摩力币兑换金额
        const val RechargeExchange = "/user/exchangeInfo"

        //vip原型列表
        const val VipProtoList = "/prototype/v2/getVipList"

        //vip信息
        const val VipInfo = "/user/vipInfo"

        //每日任务
        const val TaskList = "/dailyTask/getList"

        //行为记录上报
        const val ActionRecord = "/actionEventRecord/record"

        //客服
        const val ConversationPre = "/customerService/getList"

        //版本检查
        const val CheckVersion = "/common/checkVersion"

        //视频签名
        const val VideoSignature = "/tencent/getSignature"

        //投票
        const val Vote = "/userVoteRecord/vote"

        //用户----End

        //首页----Begin
        //轮播
        const val BannerList = "/banner/getList"
        /**
         * Same /banner controller as BannerList, with getStartAdvert in place of getList.
         */
        const val BannerAd = "/banner/getStartAdvert"

        //专题列表
        const val SubjectList = "/subject/getList"

        //专题详情
        const val SubjectInfo = "/subject/getInfo"
        //人群分类
        const val ConditionList = "/tag/getConditionList"

        //签到
        const val GameSign = "/userPit/sign"

        //首页----End

        //分享----Begin
        const val ShareCallBack = "/common/shareCallback"
        /**
         * ShareContent and ShareWord use /shareRecord, whereas ShareCallBack above uses /common.
         */
        const val ShareContent = "/shareRecord/passwordJump"
        const val ShareWord = "/shareRecord/getShareWord"
        //分享----End

        //原型----Begin
        const val StudioPrototypeList = "/prototype/v2/getList"
        /**
         * Same method name as StudioPrototypeList but without the v2 segment; the trailing 1 marks
         * the path without v2.
         */
        const val StudioPrototypeList1 = "/prototype/getList"

        //原型----End

        //工作室----Begin
        //工作室列表
        const val StudioList = "/studio/getList"

        //工作室详情
        const val StudioDetail = "/studio/getInfo"

        //工作室公告
        const val StudioNotice = "/bigFactoryNotice/getList"

        //工作室公告详情
        const val StudioNoticeDetail = "/bigFactoryNotice/getInfo"

        //工作室分类
        const val StudioSeries = "/studioSeries/getList"

        //分类列表
        const val StudioCategoryList = "/stuCategory/getList"

        //原型月历
        const val CalendarList = "/prototype/calendarList"

        //求购预下单提示
        const val BuyDemandOrderPageInfo = "/productWant/wantInfo"

        //工作室----End

        //代理----Begin
        const val AgentList = "/agent/getList"
        /**
         * AgentDetail uses /agent like AgentList, while the two agent product lists read
         * /product/getHomeList and /product/getHomeTopList.
         */
        const val AgentDetail = "/agent/getInfo"
        const val AgentProductList = "/product/getHomeList"
        const val AgentTopProductList = "/product/getHomeTopList"
        //代理----End

        //历史数据----Begin
        const val historyBrowse = "/userBrowseRecord/getList"
        //历史数据----End

        //拍卖----Begin
        const val AuctionBasic = "/auction/getBasicInfo"
        /**
         * The auction paths from AuctionBasic through AuctionSubjectDetail use four controllers:
         * /auction for most, /auctionRecord, /userRemindRecord and /auctionSpecial.
         */
        const val AuctionList = "/auction/getList"
        const val AuctionDetail = "/auction/getInfo"
        const val AuctionGivePrice = "/auction/givePrice"
        const val AuctionMy = "/auction/getSelfList"
        const val AuctionMySeller = "/auction/getSellerInfo"
        const val AuctionNew = "/auction/addAuction"
        const val AuctionNewClassify = "/auction/getClassify"
        const val AuctionOffShelves = "/auction/offShelves"
        const val AuctionRecord = "/auctionRecord/getList"
        /**
         * The only constant in the whole object on /userRemindRecord.
         */
        const val AuctionRemind = "/userRemindRecord/setRemind"
        const val AuctionSubject = "/auctionSpecial/getList"
        const val AuctionSubjectDetail = "/auctionSpecial/getInfo"
        //保证金
        const val AuctionBond = "/auctionBondOrder/addOrder"
        /**
         * AuctionBond, AuctionBondDetail and AuctionBondSelf all use /auctionBondOrder; the Self
         * one posts to addOrderSeller instead of addOrder.
         */
        const val AuctionBondDetail = "/auctionBondOrder/getInfo"
        const val AuctionBondSelf = "/auctionBondOrder/addOrderSeller"
        //拍卖成交订单
        const val AuctionOrder = "/auctionSuccOrder/addOrder"
        /**
         * Pairs with AuctionOrder on /auctionSuccOrder; the path it names is getInfo.
         */
        const val AuctionWaitPay = "/auctionSuccOrder/getInfo"
        //拍卖----End

        //优惠券----Begin
        const val AuctionCoupon = "/userCoupon/getOptimalCouponAuction"

        //首页优惠券
        const val CouponAmount = "/userCoupon/getOptimalCoupon2"

        //活动优惠券
        const val ActivityList = "/userCoupon/getNewList"
        //优惠券----End

        //求购----Begin
        //求购基准价
        const val BuyDemandSku = "/product/v2/getWantSku"
        /**
         * BuyDemandCreate through BuyDemandUserCenter all use /productWant, as do
         * BuyDemandOrderPageInfo and ProductFastSellDetail elsewhere. The base price lookup
         * BuyDemandSku uses /product/v2/getWantSku instead.
         */
        const val BuyDemandCreate = "/productWant/addWant"
        const val BuyDemandDetail = "/productWant/info"
        const val BuyDemandEdit = "/productWant/editPrice"
        const val BuyDemandHistory = "/productWant/getOrderList"
        const val BuyDemandList = "/productWant/getList"
        const val BuyDemandOrder = "/productWant/getOrderInfo"
        const val BuyDemandOrderDelete = "/productWant/delete"
        const val BuyDemandOrderGiveUp = "/productWant/giveUp"
        const val BuyDemandUserCenter = "/productWant/getHomeList"
        //求购----End

        //手机认证----Begin
        //手机认证
        const val UserAuth = "/user/realAuth"

        //公用----Begin
        const val KuaiDi = "autonumber/auto"
        //地理编码
        const val BaiDu = "geocoder"
        //公用----End

        //支付----Begin
        //支付宝
        const val aLiPaySign = "/alipay/getPaySign"

        //微信
        const val wePaySign = "/wxpay/getAppPaySign"

        //审核开关
        const val ExamineSwitch = "/projectConfig/hwVerifySwitch"
        //支付----End

        //充值----Begin
        //充值选项列表
        const val RechargeConfig = "/rechargeConfig/getList"
        //充值记录列表
        const val RechargeRecord = "/userMoneyRecord/getList"
        //创建订单
        const val RechargeOrder = "/orderRecharge/addOrder"
        //摩力币兑换宝石
        const val Balance2Gold = "/user/exchangeMoney"
        //充值----End

        //钻石----Begin
        const val DiamondInfo = "/userDiamondRecord/getDiamondInfo"
        /**
         * DiamondRecord, DiamondScore and DiamondScoreInfo share /userDiamondRecord with
         * DiamondInfo; DiamondProductList uses /proDiamond, and the buy and model list paths use
         * /order3d.
         */
        const val DiamondRecord = "/userDiamondRecord/getList"
        const val DiamondScore = "/userDiamondRecord/exchangeUnionScore"
        const val DiamondScoreInfo = "/userDiamondRecord/getUnionInfo"
        const val DiamondProductList = "/proDiamond/getList"
        const val DiamondProductBuy = "/order3d/buy"
        /**
         * Grouped with diamonds but named without the Diamond prefix; it reads /order3d/getMyList
         * on the same controller as DiamondProductBuy.
         */
        const val MyModel = "/order3d/getMyList"
        //钻石----End

        //道具----Begin
        const val PropList = "/userProp/getPropList"
        /**
         * All five prop paths use /userProp, with MyProp and MyBuff reading two separate lists.
         * Game props are on /gameProp and /gameUserProp, which are different controllers.
         */
        const val PropBuy = "/userProp/buy"
        const val PropUse = "/userProp/use"
        const val MyProp = "/userProp/getMyPropList"
        const val MyBuff = "/userProp/getMyBuffList"
        //道具----End

        //资产----Begin
        const val PropertyList = "/userProCab/getList"
        /**
         * Activation binds through /proVipCode and transfer posts to /product/addAuthProduct,
         * while PropertyList reads /userProCab, so the asset block spans three controllers.
         */
        const val PropertyActivation = "/proVipCode/bindVipCode"
        const val PropertyTransfer = "/product/addAuthProduct"
        //资产----End

        //活力值----Begin
        const val VitalityAdd = "/userVitality/addVitality"
        /**
         * VitalityAdd posts to /userVitality, VitalityDetail reads /vitalityRecord, and the list
         * and roll text come from /proVitality.
         */
        const val VitalityDetail = "/vitalityRecord/getList"
        const val VitalityList = "/proVitality/getList"
        const val VitalityRoll = "/proVitality/getRollTextList"
        //活力值----End

        //抽奖----Begin
        const val LotteryAll = "/freeLottery/getList"
        /**
         * LotteryCode is the only lottery path on /userFreeLottery; the other three use
         * /freeLottery.
         */
        const val LotteryCode = "/userFreeLottery/obtainCode"
        const val LotteryDetail = "/freeLottery/getInfo"
        const val LotteryMy = "/freeLottery/getOwnList"
        //抽奖----End

        //赏----Begin
        const val LuckAddOrder = "/order/addLuckOrder"
        /**
         * Posts to /order/addTreeOrder rather than addLuckOrder; like LuckMK and LuckMKTrans, it
         * creates an order under /order.
         */
        const val LuckAddOrder1 = "/order/addTreeOrder"
        const val LuckDetail = "/luckReward/getInfo"
        const val LuckList = "/luckReward/getProList"
        const val LuckMK = "/order/addMlsOrder"
        /**
         * Same value as OrderTransferAdd in the order block, so both names reach
         * /order/addTransferOrder.
         */
        const val LuckMKTrans = "/order/addTransferOrder"
        const val LuckRecord = "/luckReward/getLuckRecordList"
        /**
         * Reads /pit/getRecords, a different controller from LuckRecord; TreeDetail, TreeResult,
         * GameBoardDetail, GameHomeData and GameMap also use /pit.
         */
        const val LuckRecord1 = "/pit/getRecords"
        const val LuckTry = "/luckReward/tryTake"
        const val OqInfo = "/userOqRecord/getInfo"
        /**
         * Same path as LuckRecord above, so OqRecord and LuckRecord reach one endpoint, while
         * OqInfo uses /userOqRecord.
         */
        const val OqRecord = "/luckReward/getLuckRecordList"
        const val TreeDetail = "/pit/getInfo"
        const val TreeList = "/product/getTreeList"
        const val TreeResult = "/pit/getResult"
        /**
         * TicketInfo uses /userTicket and TicketFreeJump uses /ticketFreeRecord, the controller
         * OrderMoliFree also uses.
         */
        const val TicketInfo = "/userTicket/getInfo"
        const val TicketFreeJump = "/ticketFreeRecord/checkJump"
        //赏----End

        //魔力赏----Begin
        const val MoLiClassify = "classify/getList"
        /**
         * Names in this block run in alphabetical order, starting with MoLiClassify above, whose
         * value is the only one in the block without a leading slash.
         */
        const val MoLiKing = "/luckReward/mlsKingInfo"
        const val MoLiListInfo = "/luckReward/getMlsIndex"
        const val MoLiLuckyInfo = "/luckReward/mlsLuckyInfo"
        const val MoLiLuckySubmit = "/luckReward/mlsLuckCall"
        /**
         * MoLiPacket and MoLiPacketGet use /redPacket, on putPacket and receivePacket.
         */
        const val MoLiPacket = "/redPacket/putPacket"
        const val MoLiPacketGet = "/redPacket/receivePacket"
        /**
         * The three rank paths use /magicRank. The other MoLi paths use /luckReward, except
         * classify, /redPacket and /proWish.
         */
        const val MoLiRank = "/magicRank/getRankList"
        const val MoLiRankDetail = "/magicRank/getInfo"
        const val MoLiRankPrize = "/magicRank/getPrize"
        const val MoLiRoll = "/luckReward/getMlsRollList"
        const val MoLiShare = "/luckReward/dslShare"
        const val MoLiWish = "/proWish/wish"
        //魔力赏----End

        //卡牌----Begin
        const val CabinetCardList = "/luckReward/getCardIndexList"
        /**
         * Card names are in alphabetical order. CardDeliver uses /orderPostage and CardRecover
         * uses /order, while the list, classify and detail paths use /luckReward.
         */
        const val CardDeliver = "/orderPostage/cardDeliver"
        const val CardDetail = "/luckReward/getCardInfo"
        /**
         * Card counterpart of ProductFastSellSubmit: addWantCardOrder versus addWantOrder, both on
         * /order.
         */
        const val CardFastSellSubmit = "/order/addWantCardOrder"
        const val CardList = "/luckReward/getCardList"
        const val CardListClassify = "/luckReward/getCardClassify"
        const val CardRecover = "/order/cardRecover"
        /**
         * Sits next to CardRecover on /order, with countCardRecoverMoney as the path.
         */
        const val CardRecoverTips = "/order/countCardRecoverMoney"
        //卡牌----End

        //游戏----Begin
        const val CoinHome = "/userPit/getMokengCoinData"
        /**
         * Names in the game block run in alphabetical order. Their paths spread over /userPit,
         * /pit, /userCoinRecord, /gameUserSoldier, /gameUserProp, /gameProp, /gameUserMining,
         * /gameUserCompete, /gameConfig, /vipCouponConfig, /gameUnion, /gameUnionNews and
         * /gameUserNews.
         */
        const val CoinRecordList = "/userCoinRecord/getList"
        const val GameBackAll = "/gameUserSoldier/recallAll"
        const val GameBoardDetail = "/pit/getPitInfo"
        const val GameBoardMy = "/userPit/getMyPit"
        const val GameBoardSell = "/userPit/soldPit"
        const val GameBuyAndUser = "/gameUserProp/buyAndUse"
        const val GameCapture = "/userPit/capture"
        const val GameCastleHome = "/gameUserSoldier/getHomeData"
        const val GameCastleInfo = "/gameUserSoldier/getSoldierInfo"
        const val GameComplete = "/gameUserSoldier/complete"
        const val GameConfig = "/gameConfig/getConfig"
        /**
         * Though in the game block, this reads /vipCouponConfig, the controller
         * IntegralCouponExchange uses for its exchange path.
         */
        const val GameCoupon = "/vipCouponConfig/getList"
        const val GameCure = "/gameUserSoldier/cure"
        const val GameDispatchList = "/userPit/getDispatchList"
        /**
         * Sits beside GameDispatchList on /userPit; GameMerge, GameCapture, GameBoardMy and
         * GameBoardSell use that controller too.
         */
        const val GameDispatchMergeList = "/userPit/getMergeDispatchList"
        const val GameFight = "/gameUserSoldier/fight"
        const val GameHomeData = "/pit/getIndexData"
        /**
         * Reads /pit/getMap, while the alliance map GameAllianceArea reads /gameUnionPit/getMapV2.
         */
        const val GameMap = "/pit/getMap"
        const val GameMerge = "/userPit/mergePit"
        /**
         * The four mining paths all use /gameUserMining, on getHour, getInfo, getResult and wak.
         */
        const val GameMiningHour = "/gameUserMining/getHour"
        const val GameMiningInfo = "/gameUserMining/getInfo"
        const val GameMiningResult = "/gameUserMining/getResult"
        const val GameMiningWak = "/gameUserMining/wak"
        const val GameNews = "/gameUnionNews/getNewsList"
        const val GameNewsScroll = "/gameUserNews/getIndexNews"
        /**
         * GamePropList and GameStore read /gameProp, whereas GameBuyAndUser, GameStoreBuy,
         * GameStoreMy and GameUse use /gameUserProp.
         */
        const val GamePropList = "/gameProp/getList"
        const val GameQuick = "/gameUserSoldier/speedUp"
        const val GameRank = "/gameUnion/getRankList"
        const val GameRestPeople = "/gameUserSoldier/getRestPeople"
        const val GameScout = "/gameUserSoldier/scout"
        /**
         * Same method name as GameScout but on /gameUserCompete, the controller GameStandDispatch
         * and GameStandInfo also use.
         */
        const val GameScoutStand = "/gameUserCompete/scout"
        /**
         * The trailing 2 in the name matches the 2 in the path getUserSecondaryPit2.
         */
        const val GameSecondary2 = "/userPit/getUserSecondaryPit2"
        const val GameStandDispatch = "/gameUserCompete/station"
        const val GameStandInfo = "/gameUserCompete/getInfo"
        /**
         * Posts to /gameUserSoldier/station, while GameStandDispatch posts to
         * /gameUserCompete/station: same method name, different controllers.
         */
        const val GameStation = "/gameUserSoldier/station"
        const val GameStore = "/gameProp/getStoreList"
        const val GameStoreBuy = "/gameUserProp/buy"
        const val GameStoreMy = "/gameUserProp/getList"
        /**
         * GameThief and GameThiefBack pair on /gameUserSoldier as thief and thiefRecall, beside
         * GameBackAll's recallAll.
         */
        const val GameThief = "/gameUserSoldier/thief"
        const val GameThiefBack = "/gameUserSoldier/thiefRecall"
        const val GameTrain = "/gameUserSoldier/train"
        const val GameUpgrade = "/gameUserSoldier/upgrade"
        const val GameUse = "/gameUserProp/use"
        //游戏----End

        //联盟----Begin
        const val GameAllianceAgreeApply = "/gameUnionApply/agreeApply"
        /**
         * Alliance names run in alphabetical order. Their paths use /gameUnion, /gameUnionApply,
         * /gameUnionMember, /gameUnionPit, /gameUnionDiamondRecord, /gameUnionMessage,
         * /gameUnionPriceRecord, /gameUnionMatch, /gameUnionFight and /gameUnionContRecord.
         */
        const val GameAllianceAgreeInvite = "/gameUnionApply/agreeInvite"
        const val GameAllianceApply = "/gameUnionApply/apply"
        const val GameAllianceApplyList = "/gameUnionApply/getApplyList"
        const val GameAllianceArea = "/gameUnionPit/getMapV2"
        const val GameAllianceAreaNumber = "/gameUnionPit/getNumList"
        const val GameAllianceBadge = "/gameUnion/grantBadge"
        const val GameAllianceCreate = "/gameUnion/create"
        const val GameAllianceCrystalMember = "/gameUnionDiamondRecord/getList"
        const val GameAllianceCrystalReceive = "/gameUnionDiamondRecord/receive"
        const val GameAllianceDiscussion = "/gameUnionMessage/getList"
        const val GameAllianceDiscussionAdd = "/gameUnionMessage/addMessage"
        const val GameAllianceDistributeMember = "/gameUnionPriceRecord/distribution"
        const val GameAllianceDistributeScramble = "/gameUnionPriceRecord/setDisType"
        /**
         * The 2 in expandPerson2 is part of the path and does not appear in the constant name.
         */
        const val GameAllianceExpansion = "/gameUnion/expandPerson2"
        const val GameAllianceFlag = "/gameUnion/getFlagList"
        const val GameAllianceInfo = "/gameUnion/getInfo"
        /**
         * Intro maps to /gameUnion/edit, the only edit path on that controller in this object.
         */
        const val GameAllianceIntro = "/gameUnion/edit"
        const val GameAllianceInviteList = "/gameUnionApply/getInviteList"
        const val GameAllianceLeaderTransfer = "/gameUnionMember/transfer"
        const val GameAllianceList = "/gameUnion/getList"
        const val GameAllianceManagerInfo = "/gameUnion/getManagerInfo"
        const val GameAllianceMatch = "/gameUnionMatch/getMatch"
        const val GameAllianceMember = "/gameUnionMember/getList"
        const val GameAllianceMemberRemove = "/gameUnionMember/remove"
        /**
         * Uses /gameUnionApply, the controller of the invite list and of both agree paths.
         */
        const val GameAllianceNewInvite = "/gameUnionApply/isNewInvite"
        const val GameAlliancePrize = "/gameUnionMatch/getPrizeInfo"
        const val GameAlliancePrizeBig = "/gameUnionPriceRecord/getBigInfo"
        /**
         * PrizeBoost and PrizeScramble both read /gameUnionFight, while GameAlliancePrize uses
         * /gameUnionMatch and PrizeBig uses /gameUnionPriceRecord.
         */
        const val GameAlliancePrizeBoost = "/gameUnionFight/getUserList"
        const val GameAlliancePrizeScramble = "/gameUnionFight/getMyInfo"
        const val GameAllianceQuit = "/gameUnionMember/quit"
        const val GameAllianceRankInfo = "/gameUnion/getRankInfo"
        const val GameAllianceRecord = "/gameUnionPriceRecord/getRecords"
        /**
         * RecordMy and RecordMyInfo use /gameUnionContRecord, while GameAllianceRecord and
         * RecordPrize use /gameUnionPriceRecord.
         */
        const val GameAllianceRecordMy = "/gameUnionContRecord/getMyList"
        const val GameAllianceRecordMyInfo = "/gameUnionContRecord/getMyData"
        const val GameAllianceRecordPrize = "/gameUnionPriceRecord/getRecordInfo"
        //联盟----End

        //订单----Begin
        //订单----全部订单列表
        const val OrderList = "/order/getList"

        //订单----转让订单列表
        const val OrderTransferList = "/order/getTransferList"
        //订单----赠送列表
        const val GiftList = "/orderGift/getList"
        //订单----赠送取消
        const val GiftCancel = "/orderGift/delete"
        //订单----赠送领取
        const val GiftGet = "/orderGift/receive"
        //订单----赠送
        const val GiftSend = "/orderGift/give"

        //订单----业务订单
        const val OrderBusinessList = "/order/getBusinessList"

        //订单详情
        const val OrderDetail = "/order/getInfo"

        //售后申请
        const val OrderRefundApply = "/orderRefund/applyRefund"
        //售后申请修改
        const val OrderRefundEdit = "/orderRefund/editRefund"

        //售后详情
        const val OrderRefundDetail = "/orderRefund/getRefundInfo"
        /**
         * Agree, cancel and refuse act on /orderRefund with the apply, edit and detail paths
         * above; refund reasons come from /refundReason.
         */
        const val OrderRefundAgree = "/orderRefund/agreeRefund"
        const val OrderRefundCancel = "/orderRefund/cancelRefund"
        const val OrderRefundRefuse = "/orderRefund/refuseRefund"
        const val OrderRefundReason = "/refundReason/getList"
        /**
         * After-sale apply and info use /orderAfterSale, a separate controller from /orderRefund.
         */
        const val OrderAfterSaleApply = "/orderAfterSale/applyAfterSale"
        const val OrderAfterSaleInfo = "/orderAfterSale/getAfterSaleInfo"

        //订单评论详情
        const val OrderCommentDetail = "/orderComment/getInfo"

        //订单评论添加
        const val OrderCommentAdd = "/orderComment/addComment"
        /**
         * Posts to addCommentV2, beside OrderCommentAdd's addComment on /orderComment.
         */
        const val OrderCommentAddNew = "/orderComment/addCommentV2"

        //评论列表
        const val CommentList = "/orderComment/getCommentList"

        //下单、修改、取消、删除
        const val OrderAdd = "/order/addOrder"
        /**
         * The paths from OrderAdd to OrderMoliUnread are all under /order except OrderMoliFree,
         * which uses /ticketFreeRecord like TicketFreeJump.
         */
        const val OrderAddBox = "/order/addBoxOrder"
        const val OrderUpdate = "/order/editOrder"
        const val OrderCancel = "/order/cancelOrder"
        const val OrderConfirm = "/order/confirmOrder"
        const val OrderDelete = "/order/deleteOrder"
        const val OrderDelivery = "/order/delivery"
        const val OrderMerge = "/order/getMergeList"
        const val OrderSupplement = "/order/addSupplementOrder"
        /**
         * Same path as LuckMKTrans in the luck block.
         */
        const val OrderTransferAdd = "/order/addTransferOrder"
        const val OrderBookCard = "/order/addReserveCard"
        const val OrderMoliFree = "/ticketFreeRecord/freeOrder"
        /**
         * The 2 at the end of getUnreadList2 is part of the path.
         */
        const val OrderMoliUnread = "/order/getUnreadList2"
        //盒柜
        const val OrderBoxCabinet = "/order/getBoxList"
        /**
         * Delivery confirmation and postage counting use /orderPostage, while the box list, unread
         * and recovery paths use /order.
         */
        const val OrderBoxDeliver = "/orderPostage/confirmDeliver"
        const val OrderBoxMoLiRecover = "/order/getRecoverList"
        const val OrderBoxNewGet = "/order/getUnreadBoxList"
        const val OrderBoxPostage = "/orderPostage/countPostage"
        const val OrderBoxRecover = "/order/confirmRecover"
        //寄存
        const val OrderDepositList = "/order/getDepositList"
        /**
         * Renewal uses /renewalOrder, while the two deposit delivery paths use /orderPostage, like
         * ExpressMoney below.
         */
        const val OrderDepositRenewal = "/renewalOrder/addOrder"
        const val DepositDeliver = "/orderPostage/depositConfirmDeliver"
        const val DepositPayExpress = "/orderPostage/depositPayExpr"
        //运费
        const val ExpressMoney = "/orderPostage/getExpressMoney"
        //订单----End
    }
}
