/*
 * Turns ids and integer type codes into page navigation through ARouter. Most jump methods follow
 * one path: they get a Retrofit service and the rxErrorHandler from the app component reached
 * through the context. They run the request on the IO scheduler and map the result on the main
 * thread, since map comes after observeOn. They then pass the result to one subscriber for
 * Activity callers and another for other contexts. jumpRouter and actionJump are dispatchers that
 * send integer codes either to a direct route or to one of these fetch-then-jump methods, while
 * transAndSpotOrderAction builds an order sku locally before opening the order page. The object
 * holds no fields, so calls do not depend on each other; the only stored values read are a
 * preference flag and the cached user.
 */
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
        // A null context makes the call a silent no-op: no request is made and nothing is
        // reported. Every loader below opens with the same early return.
        if (context == null) return
        when (productType) {
            7 -> jumpAuction(context, pId)
            6, 9 -> jumpLuck(context, pId)
            else -> {
                val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
                val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).productDetail1(pId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(ProductDetailMapper)

                // An Activity caller shows a progress dialog while the detail loads.
                if (context is Activity) {
                    // The Activity-side subscriber takes its arguments in the order context,
                    // handler, context, handler, the same shape each loader below uses.
                    observable.subscribe(ProductDetailSubscriber(context, errorHandler, context, errorHandler))
                } else {
                    observable.subscribe(object : ErrorHandleSubscriber<ProductDetail1>(errorHandler) {
                        // On the non-Activity path, the mapped ProductDetail1 goes as a
                        // serializable extra under KEY_OBJECT to the detail1 route, and
                        // navigation() is called without a context.
                        override fun onNext(productDetail: ProductDetail1) {
                            ARouter.getInstance().build("/PAGE/product/detail1").withSerializable("KEY_OBJECT", productDetail).navigation()
                        }

                        // A 401 shows its message and then ends the stream through onComplete, so
                        // the global rxErrorHandler never sees it.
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
    fun jumpLuck(context: Context?, pId: String) {
        // Reached from productJumpCheck for product types 6 and 9, from jumpRouter type 7 and from
        // actionJump 21 and 26; the luckDetail response passes through PageUtilsJumpLuckMapper
        // before either subscriber sees it.
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).luckDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PageUtilsJumpLuckMapper)
        if (context is Activity) {
            observable.subscribe(PageUtilsJumLuckProgressSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(PageUtilsJumLuckErrorSubscriber(context, errorHandler, errorHandler))
        }
    }

    //寺庙
    fun jumpTree(context: Context?, pId: String) {
        // Same request, map and subscribe shape as jumpLuck, but against treeDetail, with its own
        // mapper and subscriber pair.
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).treeDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PageUtilsJumpTreeMapper)
        if (context is Activity) {
            observable.subscribe(PageUtilsJumTreeProgressSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(PageUtilsJumTreeErrorSubscriber(context, errorHandler, errorHandler))
        }
    }

    /**
     * Two map steps run in order, PageUtilsJumpAuctionMapper first and
     * PageUtilsJumpAuctionRecordTrimmer on its output, so the trimmer sees the mapped value rather
     * than the raw response. Reached from productJumpCheck type 7, jumpRouter type 8 and
     * actionJump 22.
     */
    fun jumpAuction(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).auctionDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PageUtilsJumpAuctionMapper)
                .map(PageUtilsJumpAuctionRecordTrimmer)
        if (context is Activity) {
            observable.subscribe(PageUtilsJumpAuctionProgressSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(PageUtilsJumpAuctionErrorSubscriber(context, errorHandler, errorHandler))
        }
    }

    /**
     * Reached from jumpRouter type 14; its non-Activity subscriber also receives the context,
     * unlike those of jumpTopic, jumpBuyDemandOrder and jumpCardDetail.
     */
    fun jumpSubject(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).subjectInfo(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(SubjectMapper)
        if (context is Activity) {
            observable.subscribe(SubjectSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(SubjectErrorSubscriber(context, errorHandler, errorHandler))
        }
    }

    /**
     * Loads buyDemandDetail for the id through BuyDemandDetailMapper and hands the result to the
     * buy-demand subscriber pair.
     */
    fun jumpBuyDemand(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).buyDemandDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BuyDemandDetailMapper)
        if (context is Activity) {
            observable.subscribe(PageUtilsJumpBuyDemandProgressSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(PageUtilsJumpBuyDemandErrorSubscriber(context, errorHandler, errorHandler))
        }
    }

    /**
     * jumpTransAndSpot and transAndSpotOrder send the same transSpot request for an id and differ
     * only in the mapper and subscribers that consume the result.
     */
    fun jumpTransAndSpot(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).transSpot(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(TransAndSpotMapper)
        if (context is Activity) {
            observable.subscribe(TransAndSpotSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(TransAndSpotErrorSubscriber(context, errorHandler, errorHandler))
        }
    }

    fun transAndSpotOrder(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).transSpot(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(TransAndSpotResultMapper)
        if (context is Activity) {
            observable.subscribe(TransAndSpotOrderSubscriber(context, errorHandler, context, errorHandler))
        } else {
            // Both branches use TransAndSpotOrderSubscriber; the non-Activity call just leaves out
            // the second context argument.
            observable.subscribe(TransAndSpotOrderSubscriber(context, errorHandler, errorHandler))
        }
    }

    /**
     * Makes no request: it builds the order sku from the already loaded BuyDemandDetail. Type 1
     * may show a price prompt first, while any other type opens the order page at once.
     */
    fun transAndSpotOrderAction(context: Context, mProduct: BuyDemandDetail) {
        if (mProduct.type == 1) {
            // The prompt only appears for floatType 1 while "SP_Expensive_Tips" is not 1. Only the
            // dialog's no-remind choice stores 1, and after that every later call goes straight to
            // the order page in the else branch.
            if (mProduct.floatType == 1 && DataHelper.getIntergerSF(context, "SP_Expensive_Tips") != 1) {
                // TransAndSpotOrderActionListener receives the product and the context, and
                // whatever follows a dialog choice is up to that listener; this method returns
                // right after show().
                MessageDialog.Builder(context)
                        .setMessage(R.string.trans_price_high_tips)
                        .setShowHorizontal(false)
                        .setConfirm(R.string.buy_now)
                        .setNoRemind(R.string.not_remind_again)
                        .setListener(TransAndSpotOrderActionListener(mProduct, context))
                        .show()
            } else {
                // The charged price is price plus supplementPrice, added as BigDecimal before
                // conversion to double, while oldPrice and supplementPrice keep the two parts. For
                // price 100 and supplementPrice 20 the sku carries price 120.0, oldPrice 100.0 and
                // supplementPrice 20.0. reserveCard is set only on this branch.
                val sku = Sku(mProduct.skuId, mProduct.skuProperties, mProduct.coverPic, price = BigDecimal(mProduct.price).add(BigDecimal(mProduct.supplementPrice)).toDouble(), oldPrice = mProduct.price.toDouble(), supplementPrice = mProduct.supplementPrice.toDouble(), productName = mProduct.name, protoId = mProduct.protoId, reservePrice = mProduct.reservePrice.toDouble(), reserveCard = mProduct.reserveCard)
                // This order passes 2 and the product's own expressType, where the other branch
                // passes 1 and a fixed 1 in those positions.
                ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withSerializable("KEY_OBJECT", ProtoOrder(mProduct.id, 2, sku, 1, mProduct.expressType)).navigation(context, LoginNavigationCallbackImpl())
            }
        } else {
            // A type other than 1 charges the plain price with oldPrice 0.0 and uses the proto
            // name and avatar instead of the product's own.
            val sku = Sku(mProduct.skuId, mProduct.skuProperties, mProduct.protoAvatar, price = mProduct.price.toDouble(), oldPrice = 0.0, productName = mProduct.protoName, protoId = mProduct.protoId, reservePrice = mProduct.reservePrice.toDouble())
            ARouter.getInstance().build("/PAGE/prssoduct/operate/order").withSerializable("KEY_OBJECT", ProtoOrder(mProduct.id, 1, sku, 1, 1)).navigation(context, LoginNavigationCallbackImpl())
        }
    }

    /**
     * Reached from actionJump 23; loads auctionBondDetail and maps it through
     * PageUtilsJumpAuctionBondMapper.
     */
    fun jumpAuctionBond(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).auctionBondDetail(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PageUtilsJumpAuctionBondMapper)
        if (context is Activity) {
            observable.subscribe(PageUtilsJumpAuctionBondProgressSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(PageUtilsJumpAuctionBondErrorSubscriber(context, errorHandler, errorHandler))
        }
    }

    @JvmStatic
    fun jumpRouter(activity: Activity?, type: Int, idOrContent: String, title: String? = null, fromType: Int = -1) {
        when (type) {
            0 -> ARouter.getInstance().build("/PAGE/prssoduct")
                    .withString("KEY_ID", idOrContent).withInt("KEY_TYPE", fromType).navigation()
            1 -> productJumpCheck(activity, idOrContent, -1)
            6 -> ARouter.getInstance().build("/PAGE/base/search/global").withString("KEY_NAME", idOrContent).navigation()
            7 -> jumpLuck(activity, idOrContent)
            8 -> jumpAuction(activity, idOrContent)
            // title defaults to null, and types 12 and 13 pass it through as KEY_NAME unchanged.
            12 -> ARouter.getInstance().build("/PAGE/proto/list").withString("KEY_ID", idOrContent)
                    .withString("KEY_NAME", title)
                    .navigation()
            13 -> ARouter.getInstance().build("/PAGE/subject/list").withString("KEY_NAME", title).navigation()
            10 -> ARouter.getInstance().build("/PAGE/interaction/detail").withString("KEY_ID", idOrContent).navigation()
            // Types 3 and 15 both treat idOrContent as a URL but open different web routes.
            3 -> ARouter.getInstance().build("/PAGE/base/web").withString("KEY_URL", idOrContent).navigation()
            14 -> jumpSubject(activity, idOrContent)
            11 -> jumpTopic(activity, idOrContent)
            15 -> ARouter.getInstance().build("/PAGE/base/web/full").withString("KEY_URL", idOrContent).navigation()
            9 -> ARouter.getInstance().build("/PAGE/auction/list").navigation()
            // 404 is matched so that it does nothing, instead of reaching the else branch and its
            // upgrade toast.
            404 -> {
            }
            31 -> ARouter.getInstance().build("/PAGE/mine/diamond/score").navigation(activity, LoginNavigationCallbackImpl())
            28 -> ARouter.getInstance().build("/PAGE/mokeng/lucky").navigation()//摸奖
            else -> if (activity != null) activity.showToast(R.string.wrong_type_upgrade_app_version)

        }
    }


    /**
     * Reached from actionJump 32; its non-Activity subscriber takes only the error handler twice
     * and no context.
     */
    fun jumpBuyDemandOrder(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).buyDemandOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BuyDemandOrderMapper)
        if (context is Activity) {
            observable.subscribe(BuyDemandOrderSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(BuyDemandOrderErrorSubscriber(errorHandler, errorHandler))
        }
    }


    /**
     * Unlike jumpAuctionBond, it requests auctionMySeller for the id and uses its own mapper and
     * subscribers.
     */
    fun jumpAuctionBond2(context: Context?, pId: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(ProductService::class.java).auctionMySeller(pId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PageUtilsJumpAuctionBond2Mapper)
        if (context is Activity) {
            observable.subscribe(PageUtilsJumpAuctionBond2ProgressSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(PageUtilsJumpAuctionBond2ErrorSubscriber(context, errorHandler, errorHandler))
        }
    }


    /**
     * Private and reached only through jumpRouter type 11; the only loader here that uses
     * TopicService rather than ProductService.
     */
    private fun jumpTopic(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(TopicService::class.java).topicInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(TopicMapper)
        if (context is Activity) {
            observable.subscribe(TopicSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(TopicErrorSubscriber(errorHandler, errorHandler))
        }
    }

    fun jumpCardDetail(context: Context?, id: String) {
        if (context == null) return
        val errorHandler = ArmsUtils.obtainAppComponentFromContext(context).rxErrorHandler()
        val observable = ArmsUtils.obtainAppComponentFromContext(context).repositoryManager().obtainRetrofitService(OrderService::class.java).cardDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CardDetailMapper)
                .map(CardDetailSkuSetter(id))
        if (context is Activity) {
            observable.subscribe(CardDetailSubscriber(context, errorHandler, context, errorHandler))
        } else {
            observable.subscribe(CardDetailErrorSubscriber(errorHandler, errorHandler))
        }
    }

    //动作跳转
    /*
    * 0商品 1订单 2帖子 3退款单
    * */
    fun actionJump(context: Context?, action: Int, vararg params: String) {
        // Every action that reads params[0] needs at least one value, and actions 1 and 3 also
        // read params[1], so fewer values throw ArrayIndexOutOfBoundsException. Any action not
        // listed opens the home page.
        when (action) {
            0 -> params[0]?.let { productJumpCheck(context, it) }
            1 -> {
                // A second param of exactly "0" opens the buyer order detail; any other value, not
                // only "1", opens the seller one.
                if (params[1] == "0") {//买家
                    ARouter.getInstance().build("/PAGE/order/detail").withString("KEY_ID", params[0])
                            .navigation(context, LoginNavigationCallbackImpl())
                } else {//卖家
                    ARouter.getInstance().build("/PAGE/order/detail/sell").withString("KEY_ID", params[0])
                            .navigation(context, LoginNavigationCallbackImpl())
                }
            }
            2 -> ARouter.getInstance().build("/PAGE/interaction/detail").withString("KEY_ID", params[0]).navigation()
            // KEY_BOOLEAN is true only when the second param is exactly "1".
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
                // Reads the cached user under SP_UserInfo. If nothing is cached, nothing opens,
                // and a cached value of another type would throw on the UserInfo cast.
                DataHelper.getDeviceData<Any>(context, "SP_UserInfo")?.let {
                    ARouter.getInstance().build("/PAGE/mine/badge").withString("KEY_ID", (it as UserInfo).id).navigation(context, LoginNavigationCallbackImpl())
                }
            }
            25 -> ARouter.getInstance().build("/PAGE/interaction/tiktok").withString("KEY_ID", params[0]).navigation()
            32 -> params[0]?.let { jumpBuyDemandOrder(context, it) }
            27 ->ARouter.getInstance().build("/PAGE/auction/subject").withString("KEY_ID", params[0]).navigation(context, LoginNavigationCallbackImpl())
            28 -> ARouter.getInstance().build("/PAGE/mokeng/lucky").navigation()
            21, 26 -> params[0]?.let { jumpLuck(context, it) }
            // 404 does nothing instead of falling through to the home page.
            404 -> {
            }
            else -> ARouter.getInstance().build("/PAGE/base/home").navigation()
        }
    }
    fun jumpUserCenter(context: Context?, id: String) = Unit

    /**
     * Roles 1 and 2 each build an info object with publishTargetId as id and the given userId,
     * then pass it under KEY_OBJECT with withObject rather than withSerializable. Any other role
     * opens nothing.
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


    /**
     * A null activity returns before anything happens. One fixed target id opens the pre-chat
     * route with the title and product. For any other id, a non-null product goes to
     * ChatProductConsumer through a single "send" emission delayed by 400 ms and observed on the
     * main thread.
     */
    fun jumpChat(activity: Activity?, targetUserId: String?, title: String?, product: ConversationProduct? = null) {
        if (activity == null) return
        if ("1166543055485984770" == targetUserId) {
            ARouter.getInstance().build("/PAGE/chat/pre").withString("KEY_ID", targetUserId)
                    .withString("KEY_NAME", title)
                    .withObject("KEY_OBJECT", product).navigation(activity, LoginNavigationCallbackImpl())
        } else {
            if (product != null) {
                Observable.just("send").delay(400, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ChatProductConsumer(product))
            }
        }

    }
}
