/*
 * Turns several kinds of source entities into one shared CommentProduct shape and later opens the
 * matching page when an entry is tapped. Each from* method walks its input list in order and
 * builds one CommentProduct per element. It copies id, name, cover size and price, picks a list of
 * MKLabel badges from the element's state, stock and type codes, and writes a numeric type.
 * doAction later reads that type to choose a PageUtils jump, so the numbers the builders write
 * must match the ACTION_ constants. Most badges are lazy shared instances, and the builders and
 * those badges read strings and colors through mContext, which must be set through setMContext
 * before first use.
 */
package com.dralania.mokeng.app.utils.commentAdapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.dralania.mokeng.R
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.data.entity.LuckInfo
import com.dralania.mokeng.app.data.entity.ProductInfo
import com.dralania.mokeng.app.data.entity.newversion.Auction
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.UserCenterSell
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.TimeUtils

object AdapterDataFactory {
    /**
     * Context held by the singleton for the whole process. Reading it before setMContext has run
     * throws UninitializedPropertyAccessException. The lazy labels that call getString resolve
     * their text once, from whatever context is set when they are first accessed.
     */
    lateinit var mContext: Context

    /**
     * Java callers see this setter as initContext. It must run before any builder or
     * context-reading badge is touched.
     */
    @JvmName("initContext")
    fun setMContext(context: Context) {
        mContext = context
    }
    /**
     * Each badge is created on first use, and from then on the same MKLabel instance is put into
     * every list that needs it. Its res is a var, so changing it on a shared badge changes it in
     * every list.
     */
    private val RESERVE by lazy { reserveInit() }
    private val PRESELL by lazy { presellInit() }
    private val TRANSFER by lazy { transferInit() }
    private val SPOT by lazy { spotInit() }
    private val AUTH by lazy { authInit() }
    private val AUCTION by lazy { auctionInit() }
    private val BLINDBOX by lazy { blindboxInit() }
    private val VIP by lazy { vipInit() }
    private val BOUNTY by lazy { bountyInit() }
    /**
     * Built inline with a dark text color, while badges that omit the color keep MKLabel's white
     * default.
     */
    private val SECONDHAND by lazy { MKLabel(R.drawable.shape_c_eeeeee_2, "二手", Color.parseColor("#333333")) }
    private val DEPOSIT by lazy { depositInit() }
    private val SOLDOUT by lazy { soldoutInit() }
    private val BUYDEMANDTRANS by lazy { buydemandtransInit() }
    private val BUYDEMANDSPOT by lazy { buydemandspotInit() }
    /**
     * No text color is given, so this badge uses the white default.
     */
    private val MOLI by lazy { MKLabel(R.drawable.shape_c_0d84fe_2, "模坑赏") }

    /**
     * 创建星球播报适配器
     */
    fun fromProto(originData: MutableList<ProtoInfo>): MutableList<CommentProduct> {
        // Returns a new list in input order, one entry per ProtoInfo; an empty input gives an
        // empty list. State 6 makes the id auctionId, the type 1 and pricePre the starting-price
        // caption. Otherwise item type 3 gives type 2 and everything else gives 0, the only route
        // that passes fromType. extra formats collNum into the like_people string.
        return mutableListOf<CommentProduct>().apply to@{
            originData.forEach {
                this@to.add(
                    CommentProduct(
                        id = if (it.state == 6) it.auctionId else it.id,
                        content = it.name,
                        coverPic = it.avatar,
                        coverWidth = it.coverWidth,
                        coverHeight = it.coverHeight,
                        price = it.price.removeZero(),
                        labelList = mutableListOf<MKLabel>().apply to@{
                            // Both apply blocks carry the label to, and inside this inner one
                            // this@to resolves to the nearest block, the label list. it is still
                            // the ProtoInfo, because apply provides no it. Item type 3 always
                            // starts with MOLI and can add both PRESELL and SOLDOUT.
                            if (it.type == 3) {
                                // 添加"模坑赏"标签
                                this@to.add(MOLI)
                                if (it.state == 1) {
                                    // 添加"预售"标签
                                    this@to.add(PRESELL)
                                }
                                if (it.stockState == 1) {
                                    // 添加"已售罄"标签
                                    this@to.add(SOLDOUT)
                                }
                            } else {
                                // Auctions get AUCTION plus SOLDOUT when sold out, and no reserve,
                                // presale or spot badge is considered for them.
                                if (it.state == 6) {
                                    // 添加"拍卖"标签
                                    this@to.add(AUCTION)
                                    if (it.stockState == 1) {
                                        // 添加"已售罄"标签
                                        this@to.add(SOLDOUT)
                                    }
                                } else {
                                    // when takes only the first true branch, so sold-out wins over
                                    // state. For example, stockState 1 with state 3 gives SOLDOUT
                                    // alone, not RESERVE. A state other than 1, 3 or 5 that is not
                                    // sold out gets no badge here.
                                    when {
                                        it.stockState == 1 -> {
                                            // 添加"已售罄"标签
                                            this@to.add(SOLDOUT)
                                        }
                                        it.state == 3 -> {
                                            // 添加"预定"标签
                                            this@to.add(RESERVE)
                                        }
                                        it.state == 1 -> {
                                            // 添加"预售"标签
                                            this@to.add(PRESELL)
                                        }
                                        it.state == 5 -> {
                                            // 添加"现货"标签
                                            this@to.add(SPOT)
                                        }
                                    }
                                }
                            }
                            // 添加VIP标签
                            if (it.isSuperVip == 1) {
                                // VIP is appended after the state badges in every branch, so when
                                // present it is always the last badge.
                                this@to.add(VIP)
                            }
                        },
                        pricePre = if (it.state == 6) mContext.getString(R.string.auction_starting_price) else null,
                        extra = mContext.getString(R.string.like_people,it.collNum),
                        type = if (it.state == 6) 1 else if (it.type == 3) 2 else 0,
                    )
                )
            }
        }
    }

    /**
     * 创建拍卖列表适配器
     */
    fun fromAuction(originData: List<Auction>): MutableList<CommentProduct> {
        // Built with let and returned through it, so the result is this fresh list. Every entry
        // starts with the AUCTION badge, shows nowPrice with the price_now caption, and gets type
        // 1 for the auction page.
        return mutableListOf<CommentProduct>().let {
            // sellout is true only for state 2. endTime is kept only while state is 1, and
            // stateStr only while state is 0.
            originData.forEach { auction ->
                it.add(
                    CommentProduct(
                        id = auction.id,
                        content = auction.name,
                        coverPic = auction.coverPic,
                        coverWidth = auction.coverWidth,
                        coverHeight = auction.coverHeight,
                        price = auction.nowPrice.toString().removeZero(),
                        labelList = mutableListOf(AUCTION),
                        pricePre = mContext.getString(R.string.price_now),
                        sellout = auction.state == 2,
                        type = 1,
                        stateStr = if (auction.state == 0) {
                            // For state 0, startTime is parsed with the pattern yyyy-MM-dd
                            // HH:mm:ss and re-rendered as month, day, weekday and time inside the
                            // acution_time_start string.
                            mContext.getString(
                                R.string.acution_time_start,
                                TimeUtils.date2String(
                                    TimeUtils.string2Date(auction.startTime, "yyyy-MM-dd HH:mm:ss"),
                                    "MM月dd日 EEEE HH:mm"
                                )
                            )
                        } else null,
                        endTime = if (auction.state == 1) auction.endTime else null
                    ).apply {
                        // 仅对已知的拍卖状态添加状态标签
                        if (auction.state <= 2) {
                            // Adds a second badge after AUCTION. Every branch picks the same
                            // drawable, so only text and color differ: 0 gives the waiting text in
                            // green, 1 the bidding text in red, and 2 the over text in gray. A
                            // negative state also passes the check and falls to the else branches,
                            // giving the over text in gray.
                            labelList?.add(
                                MKLabel(
                                    when (auction.state) {
                                        0 -> {
                                            R.drawable.shape_c_eeeeee_2
                                        }
                                        1 -> {
                                            R.drawable.shape_c_eeeeee_2
                                        }
                                        2 -> {
                                            R.drawable.shape_c_eeeeee_2
                                        }
                                        else -> {
                                            R.drawable.shape_c_eeeeee_2
                                        }
                                    },
                                    when (auction.state) {
                                        0 -> mContext.getString(R.string.waiting_auction_start)
                                        1 -> mContext.getString(R.string.biding)
                                        2 -> {
                                            mContext.getString(R.string.over)
                                        }
                                        else -> mContext.getString(R.string.over)
                                    },
                                    mContext.resources.getColor(
                                        when (auction.state) {
                                            // Only states 0 and 1 get their own colors; 2 and
                                            // every other value share gray.
                                            0 -> {
                                                R.color.custom_green
                                            }
                                            1 -> {
                                                R.color.custom_red
                                            }
                                            else -> {
                                                R.color.custom_gray
                                            }
                                        }
                                    )
                                )
                            )
                        }
                    }
                )
            }
            // let yields its last expression, so this line is the method's result. Without it the
            // block would end in forEach and yield Unit.
            it
        }
    }

    /**
     * 创建拼手气列表适配器
     */
    fun fromLuck(originData: MutableList<LuckInfo>): MutableList<CommentProduct> {
        // One entry per LuckInfo, in input order. Source type 11 maps to 6, which doAction sends
        // to jumpTree; every other type maps to 2 and goes to jumpLuck. extra shows orderNum
        // through order_count, and isNew and isDsl are true only when the source flag equals 1.
        return mutableListOf<CommentProduct>().apply to@{
            originData.forEach {
                this@to.add(
                    CommentProduct(
                        id = it.id,
                        content = it.name,
                        coverPic = it.coverPic,
                        coverWidth = it.coverWidth,
                        coverHeight = it.coverHeight,
                        price = it.presentPrice.toString().removeZero(),
                        labelList = mutableListOf<MKLabel>().apply to@{
                            // 添加"模坑赏"标签
                            this@to.add(MOLI)
                            // MOLI always comes first, then PRESELL for state 1 and SOLDOUT for
                            // stockState 1. Both can appear, so an entry has up to three badges.
                            if (it.state == 1) {
                                // 添加"预售"标签
                                this@to.add(PRESELL)
                            }
                            if (it.stockState == 1) {
                                // 添加"已售罄"标签
                                this@to.add(SOLDOUT)
                            }
                        },
                        extra = mContext.getString(R.string.order_count, it.orderNum),
                        type = if (it.type == 11) 6 else 2,
                        isNew = it.isNew == 1,
                        isDsl = it.isDsl == 1,
                    )
                )
            }
        }
    }

    /**
     * 创建一番赏列表适配器
     */
    fun fromIChiBan(originData: MutableList<LuckInfo>): MutableList<CommentProduct> {
        // Uses the same badges and flags as fromLuck, but type is always 2. extra is the stock as
        // a fraction: totalStock 3 and totalStockAll 10 give 3/10.
        return mutableListOf<CommentProduct>().apply to@{
            originData.forEach {
                this@to.add(
                    CommentProduct(
                        id = it.id,
                        content = it.name,
                        coverPic = it.coverPic,
                        coverWidth = it.coverWidth,
                        coverHeight = it.coverHeight,
                        price = it.presentPrice.toString().removeZero(),
                        labelList = mutableListOf<MKLabel>().apply to@{
                            // 添加"模坑赏"标签
                            this@to.add(MOLI)
                            if (it.state == 1) {
                                // 添加"预售"标签
                                this@to.add(PRESELL)
                            }
                            if (it.stockState == 1) {
                                // 添加"已售罄"标签
                                this@to.add(SOLDOUT)
                            }
                        },
                        extra = "${it.totalStock}/${it.totalStockAll}",
                        type = 2,
                        isNew = it.isNew == 1,
                        isDsl = it.isDsl == 1,
                    )
                )
            }
        }
    }

    /**
     * 创建现货\转让 适配器
     */
    fun fromTrans(originData: MutableList<LuckInfo>): MutableList<CommentProduct>{
        // Uses the same badge rule as fromLuck, and type is always 2. extra is skuProperties as
        // given, and isTrans is true for state 3. State 3 adds no badge of its own, so such an
        // entry shows only MOLI, plus SOLDOUT when sold out.
        return mutableListOf<CommentProduct>().apply to@{
            originData.forEach {
                this@to.add(
                    CommentProduct(
                        id = it.id,
                        content = it.name,
                        coverPic = it.coverPic,
                        coverWidth = it.coverWidth,
                        coverHeight = it.coverHeight,
                        price = it.presentPrice.toString().removeZero(),
                        labelList = mutableListOf<MKLabel>().apply to@{
                            // 添加"模坑赏"标签
                            this@to.add(MOLI)
                            if (it.state == 1) {
                                // 添加"预售"标签
                                this@to.add(PRESELL)
                            }
                            if (it.stockState == 1) {
                                // 添加"已售罄"标签
                                this@to.add(SOLDOUT)
                            }
                        },
                        extra = it.skuProperties,
                        isNew = it.isNew == 1,
                        isTrans = it.state == 3,// 转让
                        isDsl = it.isDsl == 1,
                        type = 2
                    )
                )
            }
        }
    }

    /**
     * 创建商品的适配器
     */
    fun fromProduct(originData: List<ProductInfo>): MutableList<CommentProduct> {
        // Price comes from diamondPrice and is an empty string when that is null. sellout is true
        // only when totalStock is exactly 0. secondHand repeats the SECONDHAND badge test, so
        // doAction sends those items to productJumpCheck instead of jumpTransAndSpot. type is
        // always 3.
        return mutableListOf<CommentProduct>().apply to@{
            originData.forEach {
                this@to.add(
                    CommentProduct(
                        id = it.id,
                        content = it.name,
                        coverPic = it.coverPic,
                        coverWidth = it.coverWidth,
                        coverHeight = it.coverHeight,
                        price = it.diamondPrice?.toString()?.removeZero()?: "",
                        labelList = mutableListOf<MKLabel>().apply {
                            // Only type 1 gets a condition badge: isMokengHouse 1 gives SPOT, 0
                            // gives SECONDHAND, and any other value gives neither.
                            if (it.type == 1 && it.isMokengHouse == 1) {
                                this@apply.add(SPOT)
                            }
                            if (it.type == 1 && it.isMokengHouse == 0) {
                                this@apply.add(SECONDHAND)
                            }
                            // Price-change badges are built fresh per item because their text
                            // embeds floatPrice. floatType 1 shows a rise in red, 2 shows a saving
                            // in green, and any other value adds nothing.
                            if (it.floatType == 1) {
                                this@apply.add(
                                    MKLabel(
                                        R.drawable.shape_c_eeeeee_2,
                                        "涨¥${it.floatPrice.toString().removeZero()}",
                                        mContext.resources.getColor(R.color.custom_red)
                                    )
                                )
                            }
                            if (it.floatType == 2) {
                                this@apply.add(
                                    MKLabel(
                                        R.drawable.shape_c_eeeeee_2,
                                        "省¥${it.floatPrice.toString().removeZero()}",
                                        mContext.resources.getColor(R.color.custom_green)
                                    )
                                )
                            }
                        },
                        extra = mContext.getString(R.string.order_count, it.orderNum),
                        sellout = it.totalStock == 0,
                        secondHand = it.type == 1 && it.isMokengHouse == 0,
                        type = 3,
                        marketPrice = it.marketPrice,
                    )
                )
            }
        }
    }

    /**
     * 创建代理商品的适配器
     */
    fun fromProductAgent(originData: MutableList<ProductInfo>): MutableList<CommentProduct> {
        // Price comes from presentPrice, and extra formats collNum through like_people. Types 9
        // and 6 become type 2 and open jumpLuck. Every other type becomes 3 and goes through the
        // product branch of doAction, where secondHand is not set by this builder.
        return mutableListOf<CommentProduct>().apply to@{
            originData.forEach {
                this@to.add(
                    CommentProduct(
                        id = it.id,
                        content = it.name,
                        coverPic = it.coverPic,
                        coverWidth = it.coverWidth,
                        coverHeight = it.coverHeight,
                        price = it.presentPrice.toString().removeZero(),
                        labelList = mutableListOf<MKLabel>().apply to@{
                            // Adds at most one type badge; types 4, 8 and any value not listed add
                            // none.
                            when (it.type) {
                                0 -> {
                                    // 添加"预售"标签
                                    this@to.add(PRESELL)
                                }
                                // Type 1 shows SPOT only when userRole is not 0.
                                1 -> {
                                    // 添加"现货"标签
                                    if (it.userRole != 0)
                                        this@to.add(SPOT)
                                }
                                2 -> {
                                    // 添加"转让"标签
                                    this@to.add(TRANSFER)
                                }
                                3 -> {
                                    // 添加"预定"标签
                                    this@to.add(RESERVE)
                                }
                                5 -> {
                                    // 添加"盲盒"标签
                                    this@to.add(BLINDBOX)
                                }
                                6 -> {
                                    // 添加"悬赏"标签
                                    this@to.add(BOUNTY)
                                }
                                7 -> {
                                    // 添加"拍卖"标签
                                    this@to.add(AUCTION)
                                }
                                9 -> {
                                    // 添加"模坑赏"标签
                                    this@to.add(MOLI)
                                }
                            }
                            // 添加VIP标签
                            if (it.isSuperVip == 1) {
                                // VIP and then AUTH follow the type badge, so a list holds up to
                                // three badges. AUTH needs isAuth above 0, not exactly 1.
                                this@to.add(VIP)
                            }
                            // 添加认证标签
                            if (it.isAuth > 0) {
                                this@to.add(AUTH)
                            }
                        },
                        extra = mContext.getString(R.string.like_people,it.collNum),
                        sellout = it.totalStock == 0,
                        type = if (it.type == 9 || it.type == 6) 2 else 3,
                    )
                )
            }
        }
    }

    /**
     * 用户在售列表
     */
    fun fromUserSell(originData: MutableList<UserCenterSell>): MutableList<CommentProduct> {
        // id is pId, and protoId is carried in its own field. sellout uses availableStock, not
        // totalStock as fromProduct does. type is always 3, and secondHand mirrors the SECONDHAND
        // badge test, so routing works as in fromProduct.
        return mutableListOf<CommentProduct>().let {
            originData.forEach { sell ->
                it.add(
                    CommentProduct(
                        id = sell.pId,
                        content = sell.pName,
                        coverPic = sell.coverPic,
                        coverWidth = sell.coverWidth,
                        coverHeight = sell.coverHeight,
                        price = sell.price.toString().removeZero(),
                        labelList = mutableListOf<MKLabel>().apply {
                            // Uses the same condition badges as fromProduct, plus TRANSFER for
                            // type 2.
                            if (sell.type == 1 && sell.isMokengHouse == 1) {
                                this@apply.add(SPOT)
                            }
                            if (sell.type == 1 && sell.isMokengHouse == 0) {
                                this@apply.add(SECONDHAND)
                            }
                            if (sell.type == 2) {
                                this@apply.add(TRANSFER)
                            }
                            // Rise and saving badges are built per item as in fromProduct; any
                            // other floatType adds nothing.
                            if (sell.floatType == 1) {
                                this@apply.add(
                                    MKLabel(
                                        R.drawable.shape_c_eeeeee_2,
                                        "涨¥${sell.floatPrice.toString().removeZero()}",
                                        mContext.resources.getColor(R.color.custom_red)
                                    )
                                )
                            }
                            if (sell.floatType == 2) {
                                this@apply.add(
                                    MKLabel(
                                        R.drawable.shape_c_eeeeee_2,
                                        "省¥${sell.floatPrice.toString().removeZero()}",
                                        mContext.resources.getColor(R.color.custom_green)
                                    )
                                )
                            }
                        },
                        extra = sell.skuProperties,
                        sellout = sell.availableStock == 0,
                        type = 3,
                        protoId = sell.protoId,
                        secondHand = sell.type == 1 && sell.isMokengHouse == 0,
                    )
                )
            }
            // The list filled above is returned as the value of let.
            it
        }
    }

    /**
     * 求购列表
     */
    fun fromBuyDemand(originData :MutableList<BuyDemandDetail>,showSellOut :Boolean = false) :MutableList<CommentProduct>{
        // Card requests (type 2) use skuId as id and type 5, which doAction sends to
        // jumpCardDetail. Every other request uses id and type 4 for jumpBuyDemand. sellout is set
        // only when the caller passes showSellOut and state is 0, so by default no entry shows as
        // sold out. The unnamed argument after pricePre binds by position to the next parameter
        // declared in CommentProduct, so it must stay directly after pricePre or be given a name.
        // It carries the deposit caption only for type 1.
        return mutableListOf<CommentProduct>().apply {
            originData.forEach {
                this.add(
                    CommentProduct(
                        id = if (it.type == 2) it.skuId else it.id,
                        content = it.name,
                        coverPic = it.coverPic,
                        coverWidth = it.coverWidth,
                        coverHeight = it.coverHeight,
                        price = it.price.removeZero(),
                        labelList = mutableListOf<MKLabel>().apply to@{
                            // Exactly one kind badge is built fresh per item: 0 gets the spot
                            // text, 2 the card text, and every other type, including 1, the
                            // transfer text.
                            when(it.type){
                                // 现货
                                0 -> this@to.add(MKLabel(R.drawable.shape_c_000000_2, mContext.getString(R.string.buy_demand_spot)))
                                // 卡牌
                                2 -> this@to.add(MKLabel(R.drawable.shape_c_0d84fe_2, "求购卡牌"))
                                // 转让
                                else -> this@to.add(MKLabel(R.drawable.shape_c_dd1a1a_2, mContext.getString(R.string.buy_demand_transfer)))
                            }
                            // Rise and saving badges work as in fromProduct, but floatPrice is
                            // handed to removeZero directly, without toString.
                            if (it.floatType == 1) {
                                this@to.add(
                                    MKLabel(
                                        R.drawable.shape_c_eeeeee_2,
                                        "涨¥${it.floatPrice.removeZero()}",
                                        mContext.resources.getColor(R.color.custom_red)
                                    )
                                )
                            }
                            if (it.floatType == 2) {
                                this@to.add(
                                    MKLabel(
                                        R.drawable.shape_c_eeeeee_2,
                                        "省¥${it.floatPrice.removeZero()}",
                                        mContext.resources.getColor(R.color.custom_green)
                                    )
                                )
                            }
                        },
                        pricePre = null,
                        // 如果是定金 显示定金字符串
                        if (it.type == 1) mContext.getString( R.string.deposit) else null,
                        extra = it.skuProperties,
                        sellout = (showSellOut && it.state == 0),
                        type = if (it.type == 2) 5 else 4
                    )
                )
            }
        }
    }

    /**
     * 处理适配器中common的点击事件
     * fromType 来源分析
     */
    fun doAction(activity: Activity?, commentProduct: CommentProduct,fromType:Int = -1) {
        // Routes by the type the builders wrote; a type matching no constant does nothing. Only
        // the proto route receives fromType, and activity is passed on as given, even when null.
        when (commentProduct.type) {
            ACTION_PROTO -> PageUtils.jumpRouter(activity, 0 /*星球*/, commentProduct.id,
                fromType = fromType)
            ACTION_AUCTION -> PageUtils.jumpAuction(activity, commentProduct.id)
            ACTION_LUCK -> PageUtils.jumpLuck(activity, commentProduct.id)
            // Product entries split on secondHand: true goes to productJumpCheck, false to
            // jumpTransAndSpot.
            ACTION_PRODUCT -> {
                if (commentProduct.secondHand)
                    PageUtils.productJumpCheck(activity, commentProduct.id)
                else PageUtils.jumpTransAndSpot(activity, commentProduct.id)
            }
            ACTION_BUYDEMAND -> PageUtils.jumpBuyDemand(activity,commentProduct.id)
            ACTION_CARD -> PageUtils.jumpCardDetail(activity, commentProduct.id)
            ACTION_TREE -> PageUtils.jumpTree(activity, commentProduct.id)
        }
    }

    /**
     * One badge: res is a drawable resource id, label is the text, and textColor is the text
     * color, white when omitted. As a data class, two separately built labels with equal fields
     * compare equal.
     */
    data class MKLabel(
        var res: Int,
        val label: String,
        @ColorInt
        val textColor: Int = Color.parseColor("#FFFFFF")
    )

    /**
     * These are the values of CommentProduct.type. fromProto writes 0, 1 or 2; fromAuction writes
     * 1; fromLuck writes 2 or 6; fromIChiBan and fromTrans write 2; fromProduct and fromUserSell
     * write 3; fromProductAgent writes 2 or 3; fromBuyDemand writes 4 or 5. The builders write
     * these as bare numbers, so renumbering a constant needs the same change there.
     */
    private const val ACTION_PROTO = 0
    private const val ACTION_AUCTION = 1
    private const val ACTION_LUCK = 2
    private const val ACTION_PRODUCT = 3
    private const val ACTION_BUYDEMAND = 4
    private const val ACTION_CARD = 5
    private const val ACTION_TREE = 6


    /**
     * Factories behind the lazy badges; each runs at most once, on the first access of its
     * property.
     */
    private fun reserveInit() = MKLabel(R.drawable.shape_c_1bc088_2, "预定")
    private fun presellInit() = MKLabel(R.drawable.shape_c_f3c974_2, "预售", Color.parseColor("#333333"))
    private fun transferInit() = MKLabel(R.drawable.shape_c_dd1a1a_2, "转让")
    private fun spotInit() = MKLabel(R.drawable.shape_c_000000_2, "现货")
    private fun authInit() = MKLabel(R.drawable.shape_c_f1cc8a_2, "认证", Color.parseColor("#333333"))
    private fun auctionInit() = MKLabel(R.drawable.shape_c_dd1a1a_2, "拍卖")
    private fun blindboxInit() = MKLabel(R.drawable.shape_c_0d84fe_2, "盲盒")
    private fun vipInit() = MKLabel(R.drawable.shape_c_000000_2, "VIP", Color.parseColor("#F1CC8A"))
    private fun bountyInit() = MKLabel(R.drawable.shape_c_f3c974_2, "悬赏", Color.parseColor("#333333"))
    /**
     * Reads mContext, so its first access must come after setMContext, and its text is fixed from
     * that moment.
     */
    private fun depositInit() = MKLabel(R.drawable.shape_c_dd1a1a_2, mContext.getString(R.string.deposit))
    private fun soldoutInit() = MKLabel(R.drawable.shape_c_c5c5c5_2, "已售罄")
    private fun buydemandtransInit() = MKLabel(R.drawable.shape_c_dd1a1a_2, mContext.getString(R.string.buy_demand_transfer))
    private fun buydemandspotInit() = MKLabel(R.drawable.shape_c_000000_2, mContext.getString(R.string.buy_demand_spot))

}
