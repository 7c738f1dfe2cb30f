package com.dralania.mokeng.app.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.TopicService
import com.dralania.mokeng.app.data.entity.AgentInfo
import com.dralania.mokeng.app.data.entity.ProductDetail1
import com.dralania.mokeng.app.data.entity.StudioInfo
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.zbc.mwkdialog.MessageDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 页面跳转
 */
object PageUtils {

    @JvmStatic
    @JvmOverloads
    fun productJumpCheck(context: Context?, pId: String, productType: Int = -1) {
        // A null context returns at once, so no request is made and no error is reported.
        if (context == null) return
        // Type 7 goes to the auction lookup, and types 6 and 9 go to the luck lookup. Any other
        // value, including the default -1, loads the regular product detail.
        when (productType) {
            7 -> jumpAuction(context, pId)
            6, 9 -> jumLuck(context, pId)
            else -> {
                val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
                val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).productDetail1(pId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map {
                            if (it.isSuccess) {
                                return@map it.data as ProductDetail1
                            } else {
                                if (it.code == "401") {
                                    // Only a "401" is wrapped as a ServiceException that carries
                                    // its code and msg, so the non-Activity subscriber below can
                                    // recognise it. Every other failure shows the server message
                                    // first and then becomes a plain Exception for the error
                                    // handler.
                                    throw ServiceException().apply { code = it.code;msg = it.msg }
                                } else {
                                    // This toast is safe to show here because the map runs after
                                    // observeOn(mainThread).
                                    context.showToast(it.msg)
                                    throw Exception(it.msg)
                                }
                            }
                        }

                // When the caller is an Activity, it is finished as soon as the target page has
                // been launched. On an error nothing is opened and the Activity stays.
                if (context is Activity) {
                    observable.subscribe(object : ErrorHandleSubscriber<ProductDetail1>(errorHandler) {
                        override fun onNext(productDetail: ProductDetail1) {
                            ARouter.getInstance().build(RouterHub.product_detail_1).withObject(AppConstants.KEY_OBJECT, productDetail).navigation()
                            context.finish()
                        }
                    })
                } else {
                    observable.subscribe(object : ErrorHandleSubscriber<ProductDetail1>(errorHandler) {
                        override fun onNext(productDetail: ProductDetail1) {
                            ARouter.getInstance().build("/PAGE/product/detail1").withObject("KEY_OBJECT", productDetail).navigation()
                        }

                        // A 401 shows its message and then ends the stream through onComplete, so
                        // the global rxErrorHandler never sees it. In the Activity branch above
                        // there is no such override, and a 401 reaches the handler like any other
                        // error.
                        override fun onError(t: Throwable) {
                            if (t is ServiceException && t.code == "401") {
                                CommonUtils.makeText(context, t.msg)
                                super.onComplete()
                            } else {
                                super.onError(t)
                            }
                        }
                    })
                }
            }
        }
    }


    //摸运
    fun jumLuck(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).luckDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        // A failed response becomes an Exception with the server message and is
                        // handled only by rxErrorHandler, with no toast here.
                        return@map it.data as CommonProduct
                    }
                    throw Exception(it.msg)
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<CommonProduct>(errorHandler) {
                override fun onNext(p: CommonProduct) {
                    ARouter.getInstance().build(RouterHub.product_luck_product)
                            .withObject(AppConstants.KEY_OBJECT, p).navigation()
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<CommonProduct>(errorHandler) {
                override fun onNext(p: CommonProduct) {
                    ARouter.getInstance().build(RouterHub.product_luck_product)
                            .withObject(AppConstants.KEY_OBJECT, p).navigation()
                }
            })
        }
    }

    //寺庙
    fun jumTree(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).treeDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        return@map it.data as CommonProduct
                    }
                    throw Exception(it.msg)
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<CommonProduct>(errorHandler) {
                override fun onNext(p: CommonProduct) {
                    ARouter.getInstance().build(RouterHub.product_tree_product)
                            .withObject(AppConstants.KEY_OBJECT, p).navigation()
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<CommonProduct>(errorHandler) {
                override fun onNext(p: CommonProduct) {
                    ARouter.getInstance().build(RouterHub.product_tree_product)
                            .withObject(AppConstants.KEY_OBJECT, p).navigation()
                }
            })
        }
    }

    fun jumpAuction(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).auctionDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        // This cast assumes the auction response data is an AuctionDetail, and a
                        // different type fails the stream with a ClassCastException.
                        return@map it.data as AuctionDetail
                    }
                    throw Exception(it.msg)
                }
                .map {
                    // When serverTime.longerThanNow() is true only the start time is copied onto
                    // the product; otherwise only the last bid price is copied as auctionPrice.
                    // The bid pages read whichever field was filled here.
                    if (it.serverTime.longerThanNow()) {
                        (it.product as CommonProduct).apply { auctionStartTime = it.startTime }
                    } else {
                        (it.product as CommonProduct).apply { auctionPrice = it.lastBidPrice }
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<CommonProduct>(errorHandler) {
                override fun onNext(product: CommonProduct) {
                    // saleStatus 2 passes the whole product to the bid page, and 3 passes only the
                    // id. Any other status opens nothing, but an Activity caller is still
                    // finished.
                    if (product.saleStatus == 2) {
                        ARouter.getInstance().build(RouterHub.product_bid_detail)
                                .withObject(AppConstants.KEY_OBJECT, product).navigation()
                    } else if (product.saleStatus == 3) {
                        ARouter.getInstance().build(RouterHub.product_prev_bid_detail)
                                .withString(AppConstants.KEY_ID, pId).navigation()
                    }
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<CommonProduct>(errorHandler) {
                override fun onNext(product: CommonProduct) {
                    if (product.saleStatus == 2) {
                        ARouter.getInstance().build(RouterHub.product_bid_detail)
                                .withObject(AppConstants.KEY_OBJECT, product).navigation()
                    } else if (product.saleStatus == 3) {
                        ARouter.getInstance().build(RouterHub.product_prev_bid_detail)
                                .withString(AppConstants.KEY_ID, pId).navigation()
                    }
                }
            })
        }
    }

    fun jumpSubject(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).subjectInfo(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        return@map it.data as AuctionSubject
                    }
                    throw Exception(it.msg)
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<AuctionSubject>(errorHandler) {
                override fun onNext(subject: AuctionSubject) {
                    ARouter.getInstance().build(RouterHub.auction_subject).withObject(AppConstants.KEY_OBJECT, subject).navigation()
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<AuctionSubject>(errorHandler) {
                override fun onNext(subject: AuctionSubject) {
                    ARouter.getInstance().build(RouterHub.auction_subject).withObject(AppConstants.KEY_OBJECT, subject).navigation()
                }
            })
        }
    }

    fun jumpBuyDemand(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).buyDemandDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as BuyDemandDetail
                    } else {
                        throw Exception(it.msg)
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler) {
                override fun onNext(t: BuyDemandDetail) {
                    ARouter.getInstance().build(RouterHub.prssoduct_trans_supply)
                            .withObject(AppConstants.KEY_OBJECT, t).navigation()
                    context.finish()

                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler) {
                override fun onNext(t: BuyDemandDetail) {
                    ARouter.getInstance().build(RouterHub.prssoduct_trans_supply)
                            .withObject(AppConstants.KEY_OBJECT, t).navigation()
                }
            })
        }
    }

    fun jumpTransAndSpot(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).transSpot(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as BuyDemandDetail
                    } else {
                        throw Exception(it.msg)
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler) {
                override fun onNext(t: BuyDemandDetail) {
                    ARouter.getInstance().build(RouterHub.prssoduct_trans_demand)
                            .withObject(AppConstants.KEY_OBJECT, t).navigation()
                    context.finish()

                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler) {
                override fun onNext(t: BuyDemandDetail) {
                    ARouter.getInstance().build(RouterHub.prssoduct_trans_demand)
                            .withObject(AppConstants.KEY_OBJECT, t).navigation()
                }
            })
        }
    }

    /**
     * This makes the same request as jumpTransAndSpot, but it starts the order flow instead of
     * opening the detail page.
     */
    fun transAndSpotOrder(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).transSpot(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as BuyDemandDetail
                    } else {
                        throw Exception(it.msg)
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler) {
                override fun onNext(t: BuyDemandDetail) {
                    // This may show a dialog on this Activity, and the Activity is finished right
                    // after the call returns.
                    transAndSpotOrderAction(context, t)
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandDetail>(errorHandler) {
                override fun onNext(t: BuyDemandDetail) {
                    transAndSpotOrderAction(context, t)
                }
            })
        }
    }

    fun transAndSpotOrderAction(context: Context, mProduct: BuyDemandDetail) {
        if (mProduct.type == 1) {
            // The prompt only appears for floatType 1 while "SP_Expensive_Tips" is not 1. Only
            // onCancel stores 1, and after that every later call goes straight to the order page
            // in the else branch.
            if (mProduct.floatType == 1 && DataHelper.getIntergerSF(context, "SP_Expensive_Tips") != 1) {
                MessageDialog.Builder(context)
                        .setMessage(R.string.trans_price_high_tips)
                        .setShowHorizontal(false)
                        .setConfirm(R.string.buy_now)
                        .setNoRemind(R.string.not_remind_again)
                        .setListener(object : MessageDialog.OnListener {
                            override fun onOk(dialog: DialogInterface?) {
                                // realPrice is price plus supplementPrice and keeps both parts as
                                // mergePrice and spreadPrice. For example, a price of 100 and a
                                // supplement of 20 give 120.0. The cover falls back to protoAvatar
                                // when coverPic is null.
                                val sku = Sku(mProduct.skuId, mProduct.skuProperties, mProduct.coverPic ?: mProduct.protoAvatar, realPrice = mProduct.price.toDouble() + mProduct.supplementPrice.toDouble(), mergePrice = mProduct.price.toDouble(), spreadPrice = mProduct.supplementPrice.toDouble(), name = mProduct.name, protoId = mProduct.protoId, reservePrice = mProduct.reservePrice.toDouble(), reserveCard = mProduct.reserveCard)
                                // This order is built with different flags from the else branch
                                // and is opened without LoginNavigationCallbackImpl.
                                ARouter.getInstance().build(RouterHub.product_working_order).withObject(AppConstants.KEY_OBJECT, ProtoOrder(mProduct.id, 2, sku, 2, 1, 0.0, 0, false, null)).navigation()
                                dialog?.dismiss()
                            }

                            override fun onCancel(dialog: DialogInterface?) {
                                DataHelper.setIntergerSF(context, "SP_Expensive_Tips", 1)

                            }

                            override fun onDismiss(dialog: DialogInterface?) {
                            }

                        })
                        .show()
            } else {
                // The sum is done in BigDecimal and only the result is turned into a double. Here
                // coverPic is passed as is, with no fallback to protoAvatar.
                val sku = Sku(mProduct.skuId, mProduct.skuProperties, mProduct.coverPic, realPrice = BigDecimal(mProduct.price).add(BigDecimal(mProduct.supplementPrice)).toDouble(), mergePrice = mProduct.price.toDouble(), spreadPrice = mProduct.supplementPrice.toDouble(), name = mProduct.name, protoId = mProduct.protoId, reservePrice = mProduct.reservePrice.toDouble(), reserveCard = mProduct.reserveCard)
                ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withObject("KEY_OBJECT", ProtoOrder(mProduct.id, 2, sku, 1, mProduct.expressType)).navigation(context, LoginNavigationCallbackImpl())
            }
        } else {
            // A type other than 1 charges the plain price with mergePrice 0.0 and uses the proto
            // name and avatar instead of the product's own.
            val sku = Sku(mProduct.skuId, mProduct.skuProperties, mProduct.protoAvatar, realPrice = mProduct.price.toDouble(), mergePrice = 0.0, name = mProduct.protoName, protoId = mProduct.protoId)
            ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withObject("KEY_OBJECT", ProtoOrder(mProduct.id, 1, sku, 1, 1)).navigation(context, LoginNavigationCallbackImpl())
        }
    }

    fun jumpAuctionBond(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).auctionBondDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as AuctionProductDetail<CommonProduct>
                    } else {
                        throw Exception(it.msg)
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<AuctionProductDetail<CommonProduct>>(errorHandler) {
                override fun onNext(t: AuctionProductDetail<CommonProduct>) {
                    ARouter.getInstance().build(RouterHub.product_bid_bond)
                            .withObject(AppConstants.KEY_OBJECT, t).navigation()
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<AuctionProductDetail<CommonProduct>>(errorHandler) {
                override fun onNext(t: AuctionProductDetail<CommonProduct>) {
                    ARouter.getInstance().build(RouterHub.product_bid_bond)
                            .withObject(AppConstants.KEY_OBJECT, t).navigation()
                }
            })
        }
    }

    @JvmStatic
    fun jumpRouter(activity: Activity?, type: Int, idOrContent: String, title: String? = null, fromType: Int = -1) {
        // Each type maps to one page or lookup. Type 404 is deliberately a no-op, and unknown
        // types ask the user to upgrade the app. When activity is null, the lookup helpers return
        // early and no toast appears.
        when (type) {
            0 -> ARouter.getInstance().build("/PAGE/prssoduct")
                    .withString("KEY_ID", idOrContent).withInt("KEY_ATTACH", fromType).navigation()
            1 -> productJumpCheck(activity, idOrContent, -1)
            6 -> ARouter.getInstance().build("/PAGE/base/search/global").withString("KEY_NAME", idOrContent).navigation()
            7 -> jumLuck(activity, idOrContent)
            8 -> jumpAuction(activity, idOrContent)
            12 -> ARouter.getInstance().build("/PAGE/proto/list").withString("KEY_ID", idOrContent)
                    .withString("KEY_NAME", title)
                    .navigation()
            13 -> ARouter.getInstance().build("/PAGE/subject/list").withString("KEY_NAME", title).navigation()
            10 -> ARouter.getInstance().build("/PAGE/interaction/detail").withString("KEY_ID", idOrContent).navigation()
            3 -> ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", idOrContent).navigation()
            14 -> jumpSubject(activity, idOrContent)
            11 -> jumpTopic(activity, idOrContent)
            15 -> ARouter.getInstance().build("/PAGE/base/web/full").withString("KEY_URL", idOrContent).navigation()
            9 -> ARouter.getInstance().build("/PAGE/auction/list").navigation()
            404 -> {
            }
            // This page requires login, so it goes through LoginNavigationCallbackImpl, unlike the
            // other types.
            31 -> ARouter.getInstance().build("/PAGE/mine/diamond/score").navigation(activity, LoginNavigationCallbackImpl())
            28 -> ARouter.getInstance().build("/PAGE/mokeng/lucky").navigation()//摸奖
            else -> if (activity != null) activity.showToast(R.string.wrong_type_upgrade_app_version)

        }
    }


    fun jumpBuyDemandOrder(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).buyDemandOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as BuyDemandOrder
                    } else {
                        throw Exception(it.msg)
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandOrder>(errorHandler) {
                override fun onNext(t: BuyDemandOrder) {
                    t.apply {
                        // A BuyDemandOrder is turned into a BuyDemandDetail, with a null protoName
                        // becoming "". showType becomes type and auctionType becomes floatType,
                        // which are the two fields transAndSpotOrderAction branches on.
                        ARouter.getInstance().build(RouterHub.order_buy_demand)
                                .withObject(AppConstants.KEY_OBJECT, BuyDemandDetail(t.id, skuId, skuProperties, protoName ?: "", protoId,
                                        skuPrice, expressType, protoAvatar, channel = channel, supplementPrice = supplementPrice,
                                        reservePrice = reservePrice.toString(), reserveCard = reserveCard, type = showType, floatType = auctionType))
                                .navigation()
                        context.finish()
                    }
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<BuyDemandOrder>(errorHandler) {
                override fun onNext(t: BuyDemandOrder) {
                    t.apply {
                        ARouter.getInstance().build(RouterHub.order_buy_demand)
                                .withObject(AppConstants.KEY_OBJECT, BuyDemandDetail(t.id, skuId, skuProperties, protoName ?: "", protoId,
                                        skuPrice, expressType, protoAvatar, channel = channel, supplementPrice = supplementPrice,
                                        reservePrice = reservePrice.toString(), reserveCard = reserveCard, type = showType, floatType = auctionType))
                                .navigation()
                    }
                }
            })
        }
    }


    fun jumpAuctionBond2(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).auctionMySeller(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as AuctionDetail2
                    } else {
                        throw Exception(it.msg)
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<AuctionDetail2>(errorHandler) {
                override fun onNext(t: AuctionDetail2) {
                    // bidStatus 0 builds a CommonProduct for the bond confirmation, with a missing
                    // id or name replaced by "". Statuses 1 and 2 open the earlier bid page by id,
                    // and any other status starts a new auction lookup.
                    when (t.bidStatus) {
                        0 -> ARouter.getInstance().build(RouterHub.auction_bond_confirm)
                                .withObject(AppConstants.KEY_OBJECT, CommonProduct(t.productId
                                        ?: "", t.bondType, t.bondValue, t.productImg, 0, t.productName
                                        ?: "", "", unitPrice = t.endPrice, skuInfo = t.sku)).navigation()
                        1, 2 -> ARouter.getInstance().build(RouterHub.product_prev_bid_detail)
                                .withString(AppConstants.KEY_ID, t.productId).navigation()
                        else -> jumpAuction(context, t.productId ?: "")
                    }
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<AuctionDetail2>(errorHandler) {
                override fun onNext(t: AuctionDetail2) {
                    when (t.bidStatus) {
                        0 -> ARouter.getInstance().build(RouterHub.auction_bond_confirm)
                                .withObject(AppConstants.KEY_OBJECT, CommonProduct(t.productId
                                        ?: "", t.bondType, t.bondValue, t.productImg, 0, t.productName
                                        ?: "", "", unitPrice = t.endPrice, skuInfo = t.sku)).navigation()
                        1, 2 -> ARouter.getInstance().build(RouterHub.product_prev_bid_detail)
                                .withString(AppConstants.KEY_ID, t.productId).navigation()
                        else -> jumpAuction(context, t.productId ?: "")
                    }
                }
            })
        }
    }


    private fun jumpTopic(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(TopicService::class.java).topicInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as Topic
                    } else {
                        throw Exception(it.msg)
                    }
                }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<Topic>(errorHandler) {
                override fun onNext(t: Topic) {
                    ARouter.getInstance().build(RouterHub.topic).withObject(AppConstants.KEY_OBJECT, t).navigation()
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<Topic>(errorHandler) {
                override fun onNext(t: Topic) {
                    ARouter.getInstance().build(RouterHub.topic).withObject(AppConstants.KEY_OBJECT, t).navigation()
                }
            })
        }
    }

    fun jumpCardDetail(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(OrderService::class.java).cardDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccess) {
                        it.data as PageOrders<ProtoOrder>
                    } else {
                        throw Exception(it.msg)
                    }
                }
                .map { OrderCardDetail().apply { protoOrder = it.records?.get(0)?.apply { skuInfo?.id = it.records?.get(0)?.skuId } } }
        if (context is Activity) {
            observable.subscribe(object : ErrorHandleSubscriber<OrderCardDetail>(errorHandler) {
                override fun onNext(t: OrderCardDetail) {
                    // The card page receives only the id, so the request above decides whether the
                    // page is opened at all.
                    ARouter.getInstance().build(RouterHub.card_detail)
                            .withString(AppConstants.KEY_ID, id).navigation()
                    context.finish()
                }
            })
        } else {
            observable.subscribe(object : ErrorHandleSubscriber<OrderCardDetail>(errorHandler) {
                override fun onNext(t: OrderCardDetail) {
                    ARouter.getInstance().build(RouterHub.card_detail)
                            .withString(AppConstants.KEY_ID, id).navigation()
                }
            })
        }
    }

    //动作跳转
    /*
    * 0商品 1订单 2帖子 3退款单
    * */
    fun actionJump(context: Context?, action: Int, vararg params: String) {
        // Each action reads its arguments from params by position. Action 1 and action 3 also read
        // params[1], so they need at least two values, or the array index throws.
        when (action) {
            0 -> params[0]?.let { productJumpCheck(context, it) }
            1 -> {
                // A "0" in params[1] opens the buyer's order page, and any other value opens the
                // seller's page.
                if (params[1] == "0") {//买家
                    ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID", params[0])
                            .navigation(context, LoginNavigationCallbackImpl())
                } else {//卖家
                    ARouter.getInstance().build("/PAGE/order/detail/sell").withString("KEY_ID", params[0])
                            .navigation(context, LoginNavigationCallbackImpl())
                }
            }
            2 -> ARouter.getInstance().build("/PAGE/interaction/detail").withString("KEY_ID", params[0]).navigation()
            // The refund page gets true only when params[1] is exactly "1".
            3 -> ARouter.getInstance().build("/PAGE/order/detail/refund").withString("KEY_ID", params[0])
                    .withBoolean("KEY_BOOLEAN", params[1] == "1")
                    .navigation(context, LoginNavigationCallbackImpl())
            5 -> params[0]?.let { jumpUserCenter(context, it) }
            16 -> ARouter.getInstance().build("/PAGE/prssoduct").withString("KEY_ID", params[0]).navigation()
            22 -> params[0]?.let { jumpAuction(context, it) }
            23 -> params[0]?.let { jumpAuctionBond(context, it) }
            44 -> params[0]?.let { jumpCardDetail(context, it) }
            35 -> ARouter.getInstance().build("/PAGE/mine/edit").navigation(context, LoginNavigationCallbackImpl())
            37 -> ARouter.getInstance().build("/PAGE/dynamic/new").navigation(context, LoginNavigationCallbackImpl())
            41 -> {
                // This only navigates when a UserInfo is stored under "SP_UserInfo". Otherwise the
                // action does nothing.
                DataHelper.getDeviceData<Any>(context, "SP_UserInfo")?.let {
                    ARouter.getInstance().build("/PAGE/mine/badge").withString("KEY_ID", (it as UserInfo).id).navigation(context, LoginNavigationCallbackImpl())
                }
            }
            25 -> ARouter.getInstance().build("/PAGE/interaction/tiktok").withString("KEY_ID", params[0]).navigation()
            32 -> params[0]?.let { jumpBuyDemandOrder(context, it) }
            // The subject page here is opened by id behind the login check, while jumpSubject
            // first loads the subject and passes the whole object.
            27 ->ARouter.getInstance().build("/PAGE/auction/subject").withString("KEY_ID", params[0]).navigation(context, LoginNavigationCallbackImpl())
            28 -> ARouter.getInstance().build("/PAGE/mokeng/lucky").navigation()
            // Actions 21 and 26 both use the luck lookup.
            21, 26 -> params[0]?.let { jumLuck(context, it) }
            // Action 404 is deliberately ignored, while any unlisted action falls back to the home
            // page.
            404 -> {
            }
            else -> ARouter.getInstance().build("/PAGE/base/home").navigation()
        }
    }
    fun jumpUserCenter(context: Context?, id: String) = Unit

    /**
     * roleType 1 opens the agent home and 2 the studio home, both keyed by publishTargetId with
     * userId attached. Any other role opens nothing.
     */
    fun roleJumpRouter(activity: Activity?, roleType: Int, userId: String?, publishTargetId: String? = null) {
        when (roleType) {
            1 -> {
                val info = AgentInfo().apply {
                    this.id = publishTargetId
                    this.userId = userId
                }
                ARouter.getInstance().build("/PAGE/agent/home").withObject("KEY_OBJECT", info).navigation()
            }
            2 -> {//工作室
                val info = StudioInfo().apply {
                    this.id = publishTargetId
                    this.userId = userId
                }
                ARouter.getInstance().build("/PAGE/studio/home").withObject("KEY_OBJECT", info).navigation()
            }
            else -> {//个人

            }
        }
    }


    fun jumpChat(activity: Activity?, targetUserId: String?, title: String?, product: ConversationProduct? = null) {
        // With no Activity nothing happens, because both paths need it.
        if (activity == null) return
        // Only this one fixed id goes to the pre-chat page behind the login check, and it carries
        // the title and the optional product.
        if ("1166543055485984770" == targetUserId) {
            ARouter.getInstance().build("/PAGE/chat/pre").withString("KEY_ID", targetUserId)
                    .withString("KEY_NAME", title)
                    .withObject("KEY_OBJECT", product).navigation(activity, LoginNavigationCallbackImpl())
        } else {
            if (product != null) {
                Observable.just("send").delay(400, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                        }
            }
        }

    }
}
