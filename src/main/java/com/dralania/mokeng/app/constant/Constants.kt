/*
 * Gathers the app's fixed values into one object, grouped by nested classes that each keep their
 * entries in a companion object: default values, URL keys, KEY_ names, type tags, request codes,
 * page route paths, stored-setting keys, web page paths with script names, event tags and dialog
 * tags. Every entry is a const val, so Kotlin places its value directly at each place that uses
 * it, and templates such as "$PAGE/base/home" are worked out at compile time from other constants.
 * The groups share no state and need no call order. They are tied to the rest of the program only
 * through the strings and numbers that other code sends and compares. Renaming a constant leaves
 * the value in use unchanged, while editing a value changes what every sender and receiver sees.
 */
package com.dralania.mokeng.app.constant

/**
 * <pre>
 *     @desc   : 常量
 * </pre>
 */
object Constants {

    /**
     * <pre>
     *     desc   : 默认值
     * </pre>
     */
    class DefaultValue {
        /**
         * Each group is a class whose only members sit in its companion object, so callers write
         * Constants.DefaultValue.INT and never need an instance; an instance of the class would
         * carry none of these values.
         */
        companion object {
            /**
             * The number defaults are each -1 in their own type (INT, FLOAT, DOUBLE, LONG),
             * because Kotlin will not compile == between an Int and a Long or a Float. A Long
             * field must be checked against LONG (-1L), not INT. A real value of -1 looks the same
             * as an unset one under these checks.
             */
            const val INT = -1
            const val FLOAT = -1F
            const val DOUBLE = -1.0
            const val BOOLEAN = false
            const val STRING = ""
            const val LONG = -1L
            /**
             * CODE is 1, the only positive entry in this group, so a test written against INT (-1)
             * never matches it. The two are separate constants and cannot stand in for each other.
             */
            const val CODE = 1
        }
    }

    /**
     * <pre>
     *     desc   : 地址键
     * </pre>
     */
    class HttpUrl {
        companion object {
            /**
             * URL is private, so only the two entries below can use it. They expand to "URL_BaiDu"
             * and "URL_KuaiDi". These values are key strings, not web addresses. Code that looks
             * them up must use the full expanded string.
             */
            private const val URL = "URL"
            const val BAIDU = "${URL}_BaiDu"
            const val KUAIDI = "${URL}_KuaiDi"
        }
    }

    /**
     * <pre>
     *     desc   : 键
     * </pre>
     */
    class Key {
        companion object {
            const val NAME = "KEY_NAME"
            /**
             * KEY is private, and none of the entries in this companion use it: every one spells
             * its "KEY_" prefix out in full, for example ID is "KEY_ID". Changing KEY alone alters
             * none of them, and adding an entry means writing the prefix by hand.
             */
            private const val KEY = "KEY"
            const val ID = "KEY_ID"
            const val URL = "KEY_URL"
            const val TYPE = "KEY_TYPE"
            const val BOOLEAN = "KEY_BOOLEAN"
            const val OBJECT = "KEY_OBJECT"
            const val ATTACH = "KEY_ATTACH"
            const val OTHER = "KEY_OTHER"
            const val LIST = "KEY_LIST"
            const val POSITION = "KEY_POSITION"
        }
    }

    /**
     * <pre>
     *     desc   : 类型
     * </pre>
     */
    class Type {
        companion object {
            /**
             * TYPE is private, and the entries below write "TYPE_" out literally rather than
             * building on it. For example, DESC_USER is exactly "TYPE_DESC_USER", and editing TYPE
             * would leave it unchanged.
             */
            private const val TYPE = "TYPE"
            const val DESC = "TYPE_DESC"
            const val MESSAGE = "TYPE_MESSAGE"
            const val DESC_USER = "TYPE_DESC_USER"
            const val REMARK_MOC = "TYPE_REMARK_MOC"
            const val ALLIANCE_NOTIFICATION = "TYPE_ALLIANCE_NOTIFICATION"
        }
    }

    /**
     * <pre>
     *     desc   : 请求码
     * </pre>
     */
    class RequestCode {
        companion object {
            /**
             * The five permission codes run 1 to 5, and the screen codes run 6000 to 6006. All
             * twelve values in this class are distinct, so a handler that switches on a returned
             * code can tell every case apart. A new code must avoid all of them.
             */
            const val Permission_1 = 1
            const val Permission_2 = 2
            const val Permission_3 = 3
            const val Permission_4 = 4
            const val Permission_5 = 5
            /**
             * Product_Price, Edit, Product_Studio and Product_Label also appear as names in
             * PageRouter. Here they are Ints, and there they are route Strings, so the qualifying
             * class decides which one a call site gets.
             */
            const val Product_Price = 6000
            const val Edit = 6001
            const val Address_New = 6002
            const val Address_Choose = 6003
            const val Product_Studio = 6004
            const val Edit_Nick = 6005
            const val Product_Label = 6006
        }
    }

    /**
     * <pre>
     *     desc   : 页面路由
     * </pre>
     */
    class PageRouter {
        companion object {
            /**
             * PAGE is the root of every route in this class. Child routes are built by string
             * templates. For example, Home is "/PAGE/base/home", and Login_Phone takes Login and
             * appends "/phone", giving "/PAGE/base/login/phone". Editing PAGE moves every route at
             * once.
             */
            const val PAGE = "/PAGE"
            const val Home = "$PAGE/base/home"
            const val HistoryBrowse = "$PAGE/History"
            const val Login = "$PAGE/base/login"
            /**
             * Login_Phone, Login_Sms and Login_Invite_Code are built on Login. Changing Login's
             * path moves all three with it, so they always stay under the same parent.
             */
            const val Login_Phone = "$Login/phone"
            const val Login_Sms = "$Login/sms"
            const val Login_Invite_Code = "$Login/invite/code"
            const val Search = "$PAGE/base/search"
            const val Search_Studio = "$Search/studio"
            const val Search_Global = "$Search/global"
            const val Edit = "$PAGE/base/edit"
            const val Mine_Edit = "$PAGE/mine/edit"
            /**
             * This route is built from PAGE with a literal "/mine/edit/nick", not from Mine_Edit.
             * If Mine_Edit's path changes, this entry stays where it is.
             */
            const val Mine_Edit_Nice = "$PAGE/mine/edit/nick"
            const val Mine_Setting = "$PAGE/mine/setting"
            const val Mine_Address = "$PAGE/mine/address"
            const val Mine_Address_Pick = "$PAGE/mine/address/pick"
            const val Mine_Address_New = "$PAGE/mine/address/new"
            const val Mine_Switch = "$PAGE/mine/switch"
            const val Mine_About = "$PAGE/mine/about"
            const val Mine_Diamond = "$PAGE/mine/diamond"
            /**
             * The three Mine_Diamond children are built on Mine_Diamond. For example,
             * Mine_Diamond_Score resolves to "/PAGE/mine/diamond/score".
             */
            const val Mine_Diamond_Recharge = "$Mine_Diamond/recharge"
            const val Mine_Diamond_Record = "$Mine_Diamond/record"
            const val Mine_Diamond_Score = "$Mine_Diamond/score"
            const val Mine_Integral = "$PAGE/mine/integral"
            const val Mine_Integral_Record = "$Mine_Integral/record"
            const val Mine_Integral_Detail = "$Mine_Integral/detail"
            const val Mine_Want = "$PAGE/mine/want"
            const val Mine_Focus = "$PAGE/mine/focus"
            const val Mine_Card = "$PAGE/mine/card"
            const val Mine_Coupon = "$PAGE/mine/coupon"
            const val Mine_Trans = "$PAGE/mine/trans"
            const val Mine_Task_Record = "$PAGE/mine/task/record"
            const val Mine_Lucky_Record = "$PAGE/mine/lucky/record"
            /**
             * Mine_Lucky_Record1 is a separate path, "/PAGE/mine/lucky/record1", not a child of
             * Mine_Lucky_Record, so the two never match each other.
             */
            const val Mine_Lucky_Record1 = "$PAGE/mine/lucky/record1"
            const val Mine_Backpack = "$PAGE/mine/backpack"
            /**
             * Despite the Mine_ prefix, this path is "/PAGE/tree" and has no "/mine" segment, so a
             * match on "/PAGE/mine" does not include it.
             */
            const val Mine_Tree = "$PAGE/tree"
            const val Mine_Gift = "$PAGE/mine/gift"
            const val Mine_Invite_Code = "$PAGE/mine/invite/code"
            const val Mine_Reserve = "$PAGE/mine/reserve"
            const val Mine_Badge = "$PAGE/mine/badge"
            const val Mine_Badge_Detail = "$Mine_Badge/detail"
            const val Mine_Badge_Dialog = "$Mine_Badge/dialog"
            const val InteractionTikTok = "$PAGE/interaction/tiktok"
            /**
             * This route writes its full text out rather than building on InteractionTikTok. It
             * equals that route plus "/comment" only as long as both strings are kept in step.
             */
            const val InteractionTikTokComment = "$PAGE/interaction/tiktok/comment"
            const val News_Detail = "$PAGE/news/detail"
            const val Product_New = "$PAGE/product/new"
            /**
             * Product_Price, Product_Studio, Product_Studio1, Product_Transfer and Product_Label
             * all hang off Product_New. For example, Product_Price is "/PAGE/product/new/price".
             */
            const val Product_Price = "$Product_New/price"
            const val Product_Studio = "$Product_New/studio"
            const val Product_Studio1 = "$Product_New/studio1"
            const val Product_Transfer = "$Product_New/transfer"
            const val Product_Label = "$Product_New/label"
            /**
             * Product_Studio_S and Product_Studio_P sit under ".../studio/" in their text but are
             * built from Product_New. Changing Product_Studio alone would not move them.
             */
            const val Product_Studio_S = "$Product_New/studio/search"
            const val Product_Studio_P = "$Product_New/studio/product"
            const val Product_Detail = "$PAGE/product/detail"
            const val Product_Detail1 = "$PAGE/product/detail1"
            const val Product_Share = "$PAGE/product/share"
            const val Product_Share_Dialog = "$Product_Share/dialog"
            const val Product_Bounty = "$PAGE/product/bounty"
            const val Product_Bounty_Dialog_Brave = "$Product_Bounty/dialog/brave"
            const val Product_Bounty_Dialog1 = "$Product_Bounty/dialog1"
            const val Product_Bounty_Dialog1_MK = "$Product_Bounty/dialog1/mk"
            const val Product_Bounty_Dialog2 = "$Product_Bounty/dialog2"
            /**
             * The bounty dialog routes nest one level under Product_Bounty.
             * Product_Bounty_Dialog2_MK, for example, resolves to
             * "/PAGE/product/bounty/dialog2/mk".
             */
            const val Product_Bounty_Dialog2_MK = "$Product_Bounty/dialog2/mk"                         //魔坑
            const val Product_Bounty_Order = "$Product_Bounty/order"
            const val Product_Bounty_More = "$Product_Bounty/more"
            const val Product_Bounty_Result = "$Product_Bounty/result"
            const val Product_Bounty_Sku = "$Product_Bounty/sku"
            const val Product_Bounty_MK = "$Product_Bounty/mokeng"                                     //魔坑
            const val Product_Bounty_MK1 = "$Product_Bounty/mokeng1"                                   //魔坑
            const val Product_Bounty_MK2 = "$Product_Bounty/mokeng2"                                   //魔坑
            const val Product_Bounty_MK3 = "$Product_Bounty/mokeng3"                                   //魔坑
            /**
             * MK3Record is built from Product_Bounty plus a literal "/mokeng3/record", not from
             * Product_Bounty_MK3. It matches that route's child path only while both keep the
             * segment "mokeng3".
             */
            const val Product_Bounty_MK3Record = "$Product_Bounty/mokeng3/record"                      //魔坑
            const val Product_Comment = "$PAGE/product/comment"
            const val Product_Edit = "$PAGE/product/edit"
            const val Product_Pick = "$PAGE/product/pick"
            const val Product_Book_Card = "$PAGE/product/book/card"
            /**
             * Although its path lies under the bounty path, this entry writes
             * "/product/bounty/backpack" out in full. It does not follow edits to Product_Bounty.
             */
            const val Product_BackPack = "$PAGE/product/bounty/backpack"
            /**
             * This entry and the ones after it spell out the "/prssoduct" segment by hand instead
             * of using Product_Proto. Every one of them has to be edited separately if that segment
             * changes.
             */
            const val Product_Sell_Fast = "$PAGE/prssoduct/sell/fast"
            const val Product_BuyDemand = "$PAGE/prssoduct/buydemand"
            const val Product_BuyDemand_Ready = "$PAGE/prssoduct/buydemand/ready"
            const val Product_BuyDemand_Detail = "$PAGE/prssoduct/buydemand/detail"
            const val Product_BuyDemand_Order = "$PAGE/prssoduct/buydemand/order"
            /**
             * Proto_BuyDemand ("/PAGE/proto/buydemand") and Product_BuyDemand
             * ("/PAGE/prssoduct/buydemand") are two different strings, so each one reaches only
             * its own target.
             */
            const val Proto_BuyDemand = "$PAGE/proto/buydemand"
            const val Product_TransAndSpot = "$PAGE/transAndSpot"
            const val Product_Sell = "$PAGE/prssoduct/sell"
            const val Product_Order_Balance = "$PAGE/prssoduct/order/balance"
            /**
             * Product_Proto equals the "/PAGE/prssoduct" prefix that the entries around it spell
             * out by hand. The string itself is one route among them, not their parent in code.
             */
            const val Product_Proto = "$PAGE/prssoduct"
            const val Product_Operate = "$PAGE/prssoduct/operate"
            const val Product_Operate_Result = "$PAGE/prssoduct/operate/result"
            const val Product_Operate_Win = "$PAGE/prssoduct/operate/win"
            const val Product_Operate_Order = "$PAGE/prssoduct/operate/order"
            const val Reply = "$PAGE/product/reply"
            /**
             * Reply_New ends in "new1", so its full value is "/PAGE/product/reply/new1".
             */
            const val Reply_New = "$PAGE/product/reply/new1"
            const val Reply_Detail = "$PAGE/product/reply/detail"
            const val Interaction_Detail = "$PAGE/interaction/detail"
            const val Interaction_Expert = "$PAGE/interaction/expert"
            const val Order_Detail = "$PAGE/order/detail"
            const val Order_Deposit_Renewal = "$PAGE/order/deposit/renewal"
            const val Order_Transfer = "$PAGE/order/transfer"
            const val Order_Deliver = "$PAGE/order/deliver"
            const val Order_Express = "$PAGE/order/express"
            const val Order_Refund = "$PAGE/order/refund"
            const val Order_Refund_Refuse = "$PAGE/order/refund/refuse"
            const val Order_Detail_Refund = "$PAGE/order/detail/refund"
            const val Order_Detail_Sell = "$PAGE/order/detail/sell"
            const val Order_AfterSale = "$PAGE/order/after/sale"
            const val Order_Search = "$PAGE/order/search"
            const val Order_Fast_Pay = "$PAGE/order/fastpay"
            const val Order_Pay_Express_Money = "$PAGE/order/pay/express/money"
            const val Studio_Proto_Type = "$PAGE/studio/prototype"
            const val Studio_Home = "$PAGE/studio/home"
            const val Chat_Member_Choose = "$PAGE/chat/member/choose"
            const val Chat_Discussion_Name = "$PAGE/chat/discussion/name"
            const val Chat_Setting = "$PAGE/chat/setting"
            const val Chat_Search = "$PAGE/chat/search"
            const val Chat_Pre = "$PAGE/chat/pre"
            const val Buy = "$PAGE/buy/home"
            const val Sell = "$PAGE/sell/home"
            const val Recharge = "$PAGE/base/recharge"
            /**
             * Recharge_Record is built on Recharge, giving "/PAGE/base/recharge/record". The
             * withdrawal entries below spell out their parent path instead.
             */
            const val Recharge_Record = "$Recharge/record"
            const val Vip_Center = "$PAGE/vip/center"
            const val Business = "$PAGE/business/home"
            const val Withdrawal = "$PAGE/base/withdrawal"
            const val Withdrawal_Auth = "$PAGE/base/withdrawal/auth"
            const val Withdrawal_Result = "$PAGE/base/withdrawal/result"
            const val Balance2Gold = "$PAGE/base/balance2gold"
            const val Agent_Home = "$PAGE/agent/home"
            const val Global_Dialog = "$PAGE/global/dialog"
            /**
             * Global_Dialog_Activity is Global_Dialog plus "/activity", giving
             * "/PAGE/global/dialog/activity".
             */
            const val Global_Dialog_Activity = "$Global_Dialog/activity"
            const val Dynamic_New = "$PAGE/dynamic/new"
            const val Dynamic_New_Topic = "$Dynamic_New/topic"
            const val Dynamic_New_Proto = "$Dynamic_New/proto"
            const val Dynamic_All_Topic = "$PAGE/dynamic/all/topic"
            const val Dynamic_Detail_Topic = "$PAGE/dynamic/detail/topic"
            const val ShuMei = "$PAGE/shumei"
            const val Ranking = "$PAGE/ranking"
            const val Calendar = "$PAGE/calendar"
            const val Web = "$PAGE/base/web"
            const val Web_Game = "$Web/game"
            const val Web_Login = "$Web/login"
            const val Web_Full = "$Web/full"
            const val Ticket = "$PAGE/ticket"
            const val LuckyList = "$PAGE/lucky"
            const val BlindBox_Deal = "$PAGE/blindBox/deal"
            const val BlindBox_Deal_Moli = "$BlindBox_Deal/moli"
            /**
             * This entry chains through two parents: BlindBox_Deal is "/PAGE/blindBox/deal", then
             * "/moli", then "/diamond". The result is "/PAGE/blindBox/deal/moli/diamond". Editing
             * either parent changes this value as well.
             */
            const val BlindBox_Deal_Moli_Diamond = "$BlindBox_Deal_Moli/diamond"
            const val BlindBox_Dialog = "$PAGE/blindBox/dialog"
            const val BlindBox_Order = "$PAGE/blindBox/order"
            const val BlindBox_Detail = "$PAGE/blindBox/detail"
            const val BlindBox_MoLi_Deliver = "$PAGE/blindBox/moli/deliver"
            const val BlindBox_Card = "$PAGE/blindBox/card"
            const val BlindBox_Card_List = "$BlindBox_Card/list"
            const val BlindBox_Card_Action = "$BlindBox_Card/action"
            const val BlindBox_Card_Buy = "$BlindBox_Card/buy"
            /**
             * This route is three templates deep. BlindBox_Card ("/PAGE/blindBox/card") leads to
             * BlindBox_Card_Buy (".../buy"), which leads to "/PAGE/blindBox/card/buy/order". It
             * moves whenever any link in that chain is edited.
             */
            const val BlindBox_Card_Buy_Order = "$BlindBox_Card_Buy/order"
            const val BlindBox_Card_Deliver = "$BlindBox_Card/deliver"
            const val BlindBox_Cabinet = "$PAGE/blindBox/cabinet"
            const val BlindBox_Trans = "$PAGE/blindBox/trans"
            const val BlindBox_Trans_Price = "$BlindBox_Trans/price"
            const val LotteryHome = "$PAGE/lottery/home"
            const val LotteryCode = "$PAGE/lottery/code"
            const val LotteryResult = "$PAGE/lottery/result"
            const val LotteryMy = "$PAGE/lottery/my"
            const val MoLiRank = "$PAGE/rank/moli"
            /**
             * The MoLi rank entries build on MoLiRank ("/PAGE/rank/moli"). MoLiWish and MoLiOuqi
             * land under it too, for example "/PAGE/rank/moli/wish", even though their names lack
             * the Rank part.
             */
            const val MoLiRankDetail = "$MoLiRank/detail"
            const val MoLiRankPrizeRule = "$MoLiRank/rule"
            const val MoLiWish = "$MoLiRank/wish"
            const val MoLiOuqi = "$MoLiRank/ouqi"
            const val Auction = "$PAGE/auction"
            /**
             * Every Auction entry is built from Auction, and AuctionSubjectList goes one level
             * deeper through AuctionSubject, giving "/PAGE/auction/subject/list".
             */
            const val AuctionList = "$Auction/list"
            const val AuctionBond = "$Auction/bond"
            const val AuctionSeller = "$Auction/seller"
            const val AuctionBond2 = "$Auction/bond2"
            const val AuctionMy = "$Auction/my"
            const val AuctionRecord = "$Auction/record"
            const val AuctionWaitPay = "$Auction/waitpay"
            const val AuctionAgreement = "$Auction/agreement"
            const val AuctionNew1 = "$Auction/new1"
            const val AuctionNew2 = "$Auction/new2"
            const val AuctionBiddingHall = "$Auction/biddinghall"
            const val AuctionSubject = "$Auction/subject"
            const val AuctionSubjectList = "$AuctionSubject/list"
            const val MKChatRoom = "$PAGE/mokeng/chat/room"
            const val MKLuckyList = "$PAGE/mokeng/lucky"
            /**
             * MKChatRoomRedPacket is built on MKChatRoom, giving
             * "/PAGE/mokeng/chat/room/redpacket". MKLuckyList, by contrast, is its own path under
             * "/PAGE/mokeng".
             */
            const val MKChatRoomRedPacket = "$MKChatRoom/redpacket"
            const val MuseumStore = "$PAGE/museum/store"
            const val MuseumStoreBuy = "$MuseumStore/buy"
            const val Deposit_Center = "$PAGE/deposit/center"
            /**
             * Kotlin accepts the trailing semicolon here, and it has no effect on the value.
             */
            const val PopularSelection = "$PAGE/popular/selection";
            /**
             * The three BuyDemand* entries use the segment "buymemand". They are therefore
             * separate from every "buydemand" route above, and a receiver must use exactly this
             * text.
             */
            const val BuyDemandOrder ="$PAGE/buymemand/order"
            const val BuyDemandHistory ="$PAGE/buymemand/history"
            const val BuyDemandSells ="$PAGE/buymemand/sells"
            const val SubjectHome = "$PAGE/subject/home"
            const val SubjectList ="$PAGE/subject/list"
            const val ProtoList="$PAGE/proto/list"
            const val ProtoRank="$PAGE/proto/rank"
            const val TodayNew="$PAGE/proto/todaynew"
            /**
             * The Property_ routes write each level out literally. For example,
             * Property_Goods_Sell_Edit is "/PAGE/property/goods/sell/edit", and none of them
             * depends on another constant.
             */
            const val Property_Activation ="$PAGE/property/activation"
            const val Property_Goods ="$PAGE/property/goods"
            const val Property_Goods_Detail ="$PAGE/property/goods/detail"
            const val Property_Goods_Sell ="$PAGE/property/goods/sell"
            const val Property_Goods_Sell_Edit ="$PAGE/property/goods/sell/edit"
        }
    }

    /**
     * <pre>
     *     desc   : SP 键
     * </pre>
     */
    class SpKey {
        /**
         * Each key is the private prefix SP joined by "_" to a name, for example "SP_History".
         * Only the value identifies stored data. Token resolves to "SP_UserInfo", so the
         * constant's name says nothing about the string actually used. Changing any value means
         * lookups through that constant stop finding data saved under the old string.
         */
        companion object {
            private const val SP = "SP"

            /**
             * LoginInfo
             */
            const val Token = "${SP}_UserInfo"

            /**
             * 品牌金配置
             */
            const val Recommend_Style = "${SP}_Recommend_Style"

            /**
             * 广告
             */
            const val Ad_Info = "${SP}_Ad_Info"

            /**
             * 语音权限
             */
            const val Phone = "${SP}_Phone"

            /**
             * 摩莉圣装动画
             */
            const val MoLiAnim = "${SP}_MoLi_Anim"

            /**
             * 历史浏览开关
             */
            const val History = "${SP}_History"

            /**
             * 关于
             */
            const val About = "${SP}_About"

            /**
             * 支付方式列表
             */
            const val Pay_Type = "${SP}_Pay_Type"

            /**
             * 历史浏览
             */
            const val History_Order = "${SP}_History_Order"

            /**
             * 魔坑充值提示
             */
            const val Deposit_Tips = "${SP}_Deposit_Tips"
            /**
             * 约定 魔坑充值协议
             */
            const val Agreement_Tips = "${SP}_Agreement_Tips"

            /**
             * 快速下单说明
             */
            const val FastPay_Tips = "${SP}_FastPay_Tips"

            /**
             * 详情页-免责声明
             */
            const val Expensive_Tips = "${SP}_Expensive_Tips"

            /**
             * 求购提示
             */
            const val Search_Tips = "${SP}_Search_Tips"

            /**
             * 抢币入币开关
             */
            const val Game_Quick_Sure = "${SP}_Game_Quick_Sure"

            /**
             * 抢币弹框层级
             */
            const val Game_Level = "${SP}_Game_Level"

            /**
             * 抢币报警防护罩
             */
            const val Game_Protective_Cover = "${SP}_Game_Protective_Cover"

            /**
             * These three entries have no notes of their own, but they follow the same rule:
             * MoLiPayType resolves to "SP_MoLi_Pay_Type", and lookups use that exact text.
             */
            const val MoLiPayType = "${SP}_MoLi_Pay_Type"
            const val MoLiChatLucky = "${SP}_MoLi_Chat_Lucky"
            const val MoLiChatPermission = "${SP}_MoLi_Chat_Permission"

            /**
             * 切换审核开关
             */
            const val Examine_Switch = "${SP}_Examine_Switch"

            /**
             * 引导打分
             */
            const val Market_Score_Guide = "${SP}_Market_Score_Guide"

            /**
             * 备份登录ID
             */
            const val Backup_UserId = "${SP}_Backup_UserId"

            /**
             * 馆藏信息
             */
            const val MuseumInfo = "${SP}_Museum_Info"

            /**
             * 数美注册设备时间
             */
          const val ShuMei_Time = "${SP}_ShuMei_Time"

          /**
             * 悬赏提醒弹窗
             */
            const val Protocol_Bounty = "${SP}_Protocol_Bounty"

            /**
             * 盲盒提醒弹窗
             */
            const val Protocol_Box = "${SP}_Protocol_Box"

            /**
             * 通知开关设置
             */
            const val Push_Setting = "${SP}_Push_Setting"

            /**
             * 分享开关
             */
            const val Share_Copy = "${SP}_Share_Copy"
            /**
             * 首次登陆打开一次的数美协议
             */
            const val Protocol = "${SP}_Protocol"
        }
    }

    /**
     * <pre>
     *     desc   : 网页地址
     * </pre>
     */
    class WebSite {
        companion object {
            /**
             * These values are relative paths with no scheme, host or leading slash, for example
             * "agreements/agreement.html". Page_Agreement and Page_Agreement_User carry the same
             * note but point to different files.
             */
            const val Page_Agreement = "agreements/agreement.html"                   // 用户协议
            const val Page_Share = "skip.html"                                       // 协议分享落地页
            const val Page_Agreement_User = "agreements/userAgreement.html"          // 用户协议
            const val Page_Agreement_Final_User = "agreements/finalUserAgreement.html"          // 终端用户许可协议
            const val Page_Agreement_Auction = "agreements/auctionAgreement.html"          // 竞拍协议
            const val Page_Agreement_MoLi = "agreements/mlsRule.html"                // 摩莉圣装
            const val Page_Agreement_MoLi_King = "agreements/mlsKingRule.html"       // 鹿王排行榜
            const val Page_Agreement_Pit = "agreements/mokengPitAgreement.html"      // 魔坑接龙协议
            const val Page_Agreement_Deposit = "agreements/mokengDepositAgreement.html"      // 魔坑充值协议
            const val Page_Agreement_Vitality = "agreements/vitalityAgreement.html"      // 魔坑活跃记录协议
            const val Page_Author_Video_Rule = "agreements/creatorVideo.html"       // 创作者视频规则协议地址
            const val Page_Author_Mission_Rule = "agreements/creatorMission.html"       // 官方任务规则协议地址
            const val Page_Author_GrowUp_Rule = "agreements/creatorGrowPlan.html"       // 成长计划规则协议地址
            const val Page_Agreement_Tree = "agreements/treeRule.html"                // 树规则
            const val Page_Agreement_MoLi_Card = "agreements/cardRule.html"          // 摩莉圣装卡牌
            /**
             * Page_Share_Vitality, like Page_Share_Lottery, has no ".html" suffix and no directory
             * part, unlike the agreement pages around it.
             */
            const val Page_Share_Vitality = "shareKeng"          // 分享page
            const val Page_Agreement_Balance = "agreements/balanceAgreement.html"             // 馆藏余额协议
            const val Page_Agreement_Alliance = "agreements/gameUnionRule.html"             // 加盟规则
            const val Page_Agreement_Alliance_Reward = "agreements/gameUnionReward.html"             // 加盟商奖金规则
            const val Page_Agreement_MKLucky = "agreements/mksAgreement.html"             // 魔卡锦鲤规则
            const val Page_Agreement_Reserve = "agreements/reserveAgreement.html"             // 预约限制规则
            const val Page_Agreement_Recharge = "agreements/rechargeAgreement.html"             // 充值协议
            const val Page_Share_Lottery = "lottery_share"           // 分享抽签
            const val Page_Union_Lottery_Rule = "agreements/gameUnionLotteryRule.html"             // 抽签规则
            const val Page_Agreement_Lottery = "agreements/freeLotteryAgreement.html"             // 免费抽签协议
            /**
             * Page_Gift sits under "h5/" rather than "agreements/" and also has no file suffix.
             */
            const val Page_Gift = "h5/giftGive"                                     // 礼物赠送H5页面

            /**
             * The JS_ entries are bare identifiers, not paths. They are plain names that page
             * scripts and the app must spell the same way.
             */
            const val JS_Kill_Page = "killPage"                        //js关闭页面
            const val JS_Prototype_Detail = "jumpPrototypeInfo"                        //js跳转详情
            const val JS_Museum_Store = "jumpMuseumStore"                        //js跳转馆藏商城
        }
    }

    /**
     * <pre>
     *     desc   : 事件标签
     * </pre>
     */
    class EventTag {
        /**
         * Most tags are the private prefix TAG joined by "_" to a name, for example Pay is
         * "TAG_Pay". A few build on another tag instead: Interaction_Delete is
         * "TAG_Interaction_Delete". Senders and listeners match only on the full string.
         */
        companion object {
            private const val TAG = "TAG"
            const val Upload = "${TAG}_Upload"
            const val Message = "${TAG}_Message"
            const val Search = "${TAG}_Search"
            const val Share = "${TAG}_Share"
            const val Recharge = "${TAG}_Recharge"
            const val Pay = "${TAG}_Pay"
            const val Alliance = "${TAG}_Alliance"
            /**
             * AllianceExpansion is built from Alliance, not TAG, giving "TAG_Alliance_Expansion".
             * Editing Alliance changes both tags.
             */
            const val AllianceExpansion = "${Alliance}_Expansion"
            const val Follow = "${TAG}_Follow"
            const val Login = "${TAG}_Login"
            const val UpdateConversationList = "${TAG}_Conversation_List"
            const val MoLi = "${TAG}_MoLi"
            const val Refresh_Product = "${TAG}_Refresh_Product"
            const val Refresh_Order = "${TAG}_Refresh_Order"
            const val Refresh_Dynamic = "${TAG}_Refresh_Dynamic"
            const val Refresh_Home = "${TAG}_Refresh_Home"
            const val Frame = "${TAG}_Frame"
            const val Logout = "${TAG}_Logout"
            const val Drawer = "${TAG}_Drawer"
            const val Drawer_TransSecond = "${TAG}_Drawer_TransSecond"
            const val Interaction = "${TAG}_Interaction"
            const val InteractionNewProto = "${TAG}_InteractionNewProto"
            const val Interaction_Delete = "${Interaction}_Delete"
            const val Order_ID_Changed = "${TAG}_Order_ID_Changed"
            const val Rong_Order = "${TAG}_Rong_Order"
            const val Order_Receive = "${TAG}_Order_Receive"
            const val Order_Reason = "${TAG}_Order_Reason"
            const val Circle_Page = "${TAG}_Circle_Page"
            const val Circle_State = "${TAG}_Circle_State"
            const val Message_Receive = "${TAG}_Message_Receive"
            /**
             * The value is "TAG_WeChartLogin", which is spelled differently from the constant's
             * name. Anything that matches on raw text must use the value.
             */
            const val WeChatLogin = "${TAG}_WeChartLogin"
            const val UserBand_Success = "${TAG}_UserBand_Success"     // 绑定用户
            /**
             * The MoLiChat* tags build on MoLi. MoLiChatReceivePacket, for example, is
             * "TAG_MoLi_Chat_Receive_Packet", so they all share the "TAG_MoLi_Chat_" start.
             */
            const val MoLiChatRequest = "${MoLi}_Chat_Request"               // 摩莉-聊天-请求: 大厅
            const val MoLiChatReceive = "${MoLi}_Chat_Receive"               // 摩莉-聊天-接收: 通道
            const val MoLiChatReceivePacket = "${MoLi}_Chat_Receive_Packet"  // 摩莉-聊天-红包
            const val MoLiChatReceiveCall = "${MoLi}_Chat_Receive_Call"      // 摩莉-聊天-通话
            const val MoLiChatRequestLogin = "${MoLi}_Chat_Request_Login"    // 摩莉-聊天-请求: 登录成功
            const val BlindBox = "${TAG}_BlindBox"                          // 盲盒
            const val Refresh_Trading = "${TAG}_Refresh_Trading"          // 刷新交易所下单成功
            const val Refresh_Store = "${TAG}_Refresh_Store"          // 刷新馆藏商品列表
            const val Address = "${TAG}_Address"                    // 地址
            const val Refresh_Tangram = "${TAG}_Refresh_Tangram"    // 摩坑首页刷新
            const val TimeOverRefresh = "${TAG}_TimeOverRefresh"    // 切换更新数据
            const val UserCenterScroll = "${TAG}_UserCenter_Scroll"//个人中心拖动颜色
            const val ProductDelete="${TAG}_Product_Delete"
        }
    }

    /**
     * <pre>
     *     desc   : 弹框标签
     * </pre>
     */
    class DialogTag {
        /**
         * Dialog tags use no shared prefix. Some start with "Dialog_" and others do not. All
         * values in this class are distinct, so each tag picks out one dialog.
         */
        companion object {
            const val Share = "Share"
            const val App_Share = "Dialog_App_Share"
            const val Game_Detail = "Game_Detail"
            const val Game_Detail1 = "Game_Detail1"
            const val Game_Detail2 = "Game_Detail2"
            const val Game_Alert = "Game_Alert"
            const val Game_Seize = "Game_Seize"
            const val Game_Pick = "Game_Pick"
            const val Game_Pick_Merge = "Game_Pick_Merge"
            const val Game_UpGrade = "Game_UpGrade"
            const val Game_Result = "Game_Result"
            const val Game_My = "Game_My"
            const val Progress = "Dialog_Progress"
            const val Band_Ali = "Band_Ali"
            const val Circle_Apply = "Dialog_Circle_Apply"
            const val Circle_Apply_List = "Dialog_Circle_Apply_List"
            const val Circle_Apply_Detail = "Dialog_Circle_Apply_Detail"
            const val Circle_Member = "Dialog_Circle_Member"
            const val Circle_Member_Setting = "Dialog_Circle_Member_Setting"
            const val Circle_Member_Talk = "Dialog_Circle_Member_Talk"      // 发言权限
            const val Circle_Member_Interaction = "Dialog_Circle_Member_Interaction" // 互动权限
            const val Circle_Setting = "Dialog_Circle_Setting"
            const val Circle_Intro = "Dialog_Circle_Intro"
            const val BlindBox_Recovery_Tips = "Dialog_BlindBox_Recovery_Tips"
            const val Dynamic_Product = "Dynamic_Product"
            const val Dynamic_Vote = "Dynamic_Vote"
            const val Vip_Pay = "Dialog_Vip_Pay"
            const val Deposit_Tip = "Deposit_Tip"
            const val BlindBox_Reserve = "Dialog_BlindBox_Reserve"
            const val BlindBox_Pay = "Dialog_BlindBox_Pay"
            const val Reduce_Detail = "Dialog_Reduce_Detail"
            const val BlindBox_Again = "Dialog_BlindBox_Again"
            const val Circle_Member_Talk_Custom = "Dialog_Circle_Member_Talk_Custom"      // 指定时间群发言
            const val Interaction_Tool = "Dialog_Interaction_Tool"      // 开裂工具
            const val Interaction_Share = "Dialog_Interaction_Share"
            const val Order_Confirm = "Order_Confirm"
            const val Order_Pay = "Order_Pay"
            const val Order_Create = "Order_Create"
            const val Order_Transfer = "Order_Transfer"
            const val Order_Express = "Order_Express"
            const val Order_AfterSale = "Order_AfterSale"
            const val Order_Reason = "Order_Reason"
            const val User_Center_Sell = "User_Center_Sell"
            const val User_Center_Product = "User_Center_Product"
            const val User_Center_More = "User_Center_More"
            const val Order_Share = "Order_Share"
            /**
             * The value ends in lowercase "copy", while the name ends in "Copy". Comparisons are
             * case-sensitive, so only the value matters.
             */
            const val Order_Share_Copy = "Order_Share_copy"
            const val Proto_Sell = "Dialog_Proto_Sell"
            const val Proto_Reserve = "Dialog_Proto_Reserve"
            const val Detail = "Dialog_Detail"
            const val Order_Sku = "Order_Sku"
            /**
             * Order_Sku_Result's value is "Order_Sku_result", with a lowercase r. It differs from
             * Order_Sku only by the "_result" suffix.
             */
            const val Order_Sku_Result = "Order_Sku_result"
            const val Studio_Agent_Info = "Studio_Agent_Info"
        }
    }
}
