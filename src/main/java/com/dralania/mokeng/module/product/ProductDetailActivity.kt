/*
 * Shows one product's detail page, built from eight part fragments declared in the layout, with a
 * bottom action button whose label and action depend on the product's type and state. The product
 * comes in one of three ways: as a full object from the router, as a router id, or as an "id"
 * query parameter on a launch URI. initData works out which one applies, and onResume then either
 * renders the passed object or fetches the detail by id. updateDetailInfo is the one place that
 * stores the loaded detail, shows or hides fragments and sets the button text, and onClick later
 * compares that text to choose between the manage dialog and the purchase flow. EventBus
 * subscribers handle SKU selection, refresh, deletion and payment success; after a payment the
 * page routes to an order, ticket or share page and closes.
 */
package com.dralania.mokeng.module.product

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentTransaction

import butterknife.OnClick

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.bean.ProtoOrder
import com.dralania.mokeng.app.data.entity.newversion.ProductShare
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.event.PaySuccessEvent
import com.dralania.mokeng.app.event.RefreshProductEvent
import com.dralania.mokeng.app.event.newversion.SearchRecordEventPro
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.OnDoubleClickListener
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.SearchPoint
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.module.home.ShareDialog
import com.dralania.mokeng.app.data.entity.newversion.ShareInfo
import com.dralania.mokeng.module.product.orderLine.OrderManagerDialog
import com.dralania.mokeng.module.product.orderLine.OrderSkuDialog
import com.dralania.mokeng.module.product.part.PDPartDetailFragment
import com.dralania.mokeng.module.product.part.PDPartHeaderFragment
import com.dralania.mokeng.module.product.part.PDPartNoticeFragment
import com.dralania.mokeng.module.product.part.PDPartProcessFragment
import com.dralania.mokeng.module.product.part.PDPartReplyFragment
import com.dralania.mokeng.module.product.part.PDPartSellInfoFragment
import com.dralania.mokeng.module.product.part.PDPartStudioFragment
import com.dralania.mokeng.module.product.part.PDPartTransferFragment
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.product_detail_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * Registered under this route; ARouter fills the Autowired fields from the extras named in each
 * annotation when inject is called.
 */
@Route(path = "/PAGE/product/detail")
class ProductDetailActivity : MySupportActivity<IPresenter>(), OnRefreshListener {

    /**
     * Product id from the KEY_ID extra or from the launch URI. Whenever it is non-empty, onResume
     * fetches the detail from the server instead of using mProductDetail.
     */
    @JvmField
    @Autowired(name = "KEY_ID")
    var pId: String? = null

    /**
     * Current detail shown on the page. It is set by router injection or by updateDetailInfo, and
     * every click handler and event subscriber reads it.
     */
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var mProductDetail: ProductDetail? = null

    /**
     * True when the page was reached from a launch URI or a redelivered intent. Leaving the page
     * then opens the home route first.
     */
    private var fromShare = false

    /**
     * Part fragments are looked up from the layout in initData and stay null if the layout lacks
     * them, so every use goes through a null check.
     */
    private var partTransferFragment: PDPartTransferFragment? = null
    private var partReplyFragment: PDPartReplyFragment? = null
    private var partProcessFragment: PDPartProcessFragment? = null
    private var partStudioFragment: PDPartStudioFragment? = null
    private var partSellInfoFragment: PDPartSellInfoFragment? = null
    private var partHeaderFragment: PDPartHeaderFragment? = null
    private var partDetailFragment: PDPartDetailFragment? = null
    private var partNoticeFragment: PDPartNoticeFragment? = null

    /**
     * When true, the first loaded detail opens OrderSkuDialog automatically. The flag is cleared
     * at that moment, so later resumes and refreshes do not reopen the dialog.
     */
    @JvmField
    @Autowired
    var showSku = false
    /**
     * Logged-in user read lazily from the app cache; null means not logged in, and click actions
     * then send the user to login.
     */
    private var userInfo: UserInfo? = null

    /**
     * Returns the layout id for the base activity to inflate.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_detail_activity
    }

    /**
     * Handles a new intent delivered to this existing instance. Intents with neither a KEY_OBJECT
     * nor a KEY_ID string extra are ignored. Otherwise the intent is replaced and re-injected so
     * that pId and mProductDetail describe the new product, and the onResume that follows shows
     * it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.extras == null || (intent.extras!!.getString("KEY_OBJECT") == null && intent.extras!!.getString("KEY_ID") == null)) {
            return
        }
        setIntent(intent)
        // inject reassigns the Autowired fields from the extras of the intent set just above, so
        // setIntent must come first.
        ARouter.getInstance().inject(this)
        fromShare = true
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The URI fallback runs only when the router supplied neither an object nor an id. For
        // example, a URI with ?id=123 sets pId to "123" and marks fromShare, while a URI with no
        // id parameter shows a toast and closes the page.
        if (mProductDetail == null && TextUtils.isEmpty(pId)) {
            val data = intent.data
            if (data == null) {
                showToast(R.string.no_product_id)
                finish()
                return
            } else {
                pId = data.getQueryParameter("id")
                if (TextUtils.isEmpty(pId)) {
                    showToast(R.string.no_product_id)
                    finish()
                    return
                }
                fromShare = true
            }
        }
        // initStatus only attaches the app bar listener, so it needs the views but none of the
        // fragments.
        initStatus()
        // The cast to a nullable type leaves a missing fragment as null; a fragment of another
        // type would make the cast throw.
        partHeaderFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_header) as PDPartHeaderFragment?
        partSellInfoFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_sellinfo) as PDPartSellInfoFragment?
        partStudioFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_studio) as PDPartStudioFragment?
        partTransferFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_transfer) as PDPartTransferFragment?
        partProcessFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_process) as PDPartProcessFragment?
        partReplyFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_reply) as PDPartReplyFragment?
        partDetailFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_detail) as PDPartDetailFragment?
        partNoticeFragment = supportFragmentManager.findFragmentById(R.id.product_detail_part_notice) as PDPartNoticeFragment?
        swipeRefresh.setOnRefreshListener(this)
        // Only pull-to-refresh is used, and it is handled by onRefresh; paging is switched off.
        swipeRefresh.setEnableLoadMore(false)
        // A double tap on the toolbar expands the app bar and scrolls the content back to the top.
        toolbar.setOnTouchListener(OnDoubleClickListener {
            appbar_layout.setExpanded(true)
            scroll_view.smoothScrollTo(0, 0)
        })
    }

    /**
     * Runs on every return to the foreground. On the first resume with only a passed object, the
     * object's id is copied into pId and the object is rendered without a request. Because pId is
     * now set, every later resume takes the else branch and reloads from the server.
     */
    override fun onResume() {
        super.onResume()

        if (TextUtils.isEmpty(pId)) {
            pId = mProductDetail!!.product.id
            if (showSku) {
                showSku = false
                val newInstance = OrderSkuDialog.newInstance(mProductDetail!!, true)
                newInstance.show(supportFragmentManager, "Order_Sku")
            }
            updateDetailInfo(mProductDetail)
        } else {
            getProductDetail()
        }
    }

    /**
     * When no MainActivity is in the app's activity stack, or the page came from outside, the home
     * route is opened before the normal back handling closes this page, so the user lands in the
     * app.
     */
    override fun onBackPressed() {
        if (AppManager.getAppManager().findActivity(MainActivity::class.java) == null || fromShare) {
            ARouter.getInstance().build("/PAGE/base/home").navigation()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Records a view point for the product on close, with an empty id if no detail was ever
        // loaded.
        SearchPoint.recordPro(SearchRecordEventPro("", mProductDetail?.product?.id ?: "", true))
    }

    /**
     * Every action except back needs a loaded detail and a logged-in user. userInfo is loaded from
     * the cache once, on the first click that finds it null.
     */
    @OnClick(R.id.product_detail_back, R.id.product_detail_buy, R.id.product_detail_chat, R.id.product_detail_share)
    fun onClick(view: View) {
        if (userInfo == null) {
            userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
        }
        when (view.id) {
            // Uses the same home-first rule as onBackPressed.
            R.id.product_detail_back -> {
                if (AppManager.getAppManager().findActivity(MainActivity::class.java) == null || fromShare) {
                    ARouter.getInstance().build("/PAGE/base/home").navigation()
                }
                finish()
            }
            // A guest is sent to login with a postcard pointing back to this route. The seller
            // tapping chat on their own product gets no response.
            R.id.product_detail_chat -> if (mProductDetail != null) {
                if (userInfo == null) {
                    val postcard = Postcard()
                    postcard.path = "/PAGE/product/detail"
                    LoginNavigationCallbackImpl.login(postcard)
                } else {
                    if (userInfo?.id == mProductDetail!!.product.userId) {
                        return
                    }
                    // Opens a chat with the seller and attaches a product card made from the id,
                    // name, current price and cover picture.
                    PageUtils.jumpChat(
                            activity, mProductDetail!!.product.userId.toString(),
                            mProductDetail!!.product.userName,
                            ConversationProduct(
                                    mProductDetail!!.product.id, mProductDetail!!.product.name,
                                    mProductDetail!!.product.presentPrice, mProductDetail!!.product.coverPic, 0
                            )
                    )
                }
            }
            // Sharing first fetches a share word from the server. The dialog is built only after
            // that call succeeds and is not shown if the request fails.
            R.id.product_detail_share -> if (mProductDetail != null) {
                if (userInfo == null) {
                    val postcard = Postcard()
                    postcard.path = "/PAGE/product/detail"
                    LoginNavigationCallbackImpl.login(postcard)
                } else {
                    repositoryManager.obtainRetrofitService(CommonService::class.java).shareWord(mProductDetail!!.product.id, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .compose(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(object : ProgressSubscriber<String>(activity, errorHandler) {
                                override fun onNext(string: String) {
                                    super.onNext(string)
                                    // Picks the share image as follows: coverPic when it is
                                    // non-empty, otherwise the first entry of a comma-separated
                                    // bannerPic, for example "a.jpg,b.jpg" gives "a.jpg". The
                                    // share path carries the stored user's invite code, or an
                                    // empty code. The share-word flag is true only for a non-empty
                                    // word, and delete is offered only to a stored user whose
                                    // admin value is above 0.
                                    ShareDialog.newInstance(ShareInfo(
                                            mProductDetail!!.product.id,
                                            "https://share.example/skip.html?goodsId=${mProductDetail!!.product.id}&type=0",
                                            mProductDetail!!.product.name,
                                            "Product",
                                            mProductDetail!!.product.description,
                                            arrayListOf(when {
                                                mProductDetail!!.product.coverPic.isNullOrEmpty() -> mProductDetail!!.product.bannerPic.run {
                                                    if (contains(",")) split(",")[0]
                                                    else mProductDetail!!.product.bannerPic
                                                }
                                                else -> mProductDetail!!.product.coverPic
                                            }),
                                            "/pages/details/goodsDtail/goodsDtail" +
                                                    "?pId=${mProductDetail!!.product.id}&incode=${DataHelper.getDeviceData<UserInfo>(activity, "SP_UserInfo")?.let { u: UserInfo -> u.inviteCode } ?: ""}",
                                            mProductDetail!!.product.presentPrice.toString(),
                                            string,
                                            0, string.isNotEmpty(),
                                            showChat = true,
                                            showDelete = DataHelper.getDeviceData<UserInfo>(activity, "SP_UserInfo")?.let { u: UserInfo -> u.admin > 0 }
                                                    ?: false
                                    )).show(supportFragmentManager, "Share")
                                }
                            })

                }
            }
            // The button text set by updateDetailInfo decides the action. When it equals the
            // manage string the owner gets OrderManagerDialog; otherwise the branch for the
            // product type starts the purchase.
            R.id.product_detail_buy ->
                /*立即购买点击跳转到订单确认界面*/
                if (userInfo == null) {
                    val postcard = Postcard()
                    postcard.path = "/PAGE/product/detail"
                    LoginNavigationCallbackImpl.login(postcard)
                } else {
                    if (mProductDetail != null) {
                        when (mProductDetail!!.product.type) {
                            0 -> {
                                if (product_detail_buy.text.toString().trim { it <= ' ' } == getString(R.string.manage)) {
                                    // 管理
                                    val manage = OrderManagerDialog.newInstance(mProductDetail!!, false)
                                    manage.show(supportFragmentManager, "Order_Sku")
                                } else {
                                    // Type 0 opens SKU selection only in state 1 with non-zero
                                    // total stock, which matches the states in which
                                    // updateDetailInfo enables the button.
                                    if (mProductDetail!!.product.state == 1 && mProductDetail!!.product.totalStock != 0) {
                                        val fragment = OrderSkuDialog.newInstance(mProductDetail!!, showSku)
                                        fragment.show(supportFragmentManager, "Order_Sku")
                                    }
                                }
                            }
                            1 -> {
                                if (product_detail_buy.text.toString().trim { it <= ' ' } == getString(R.string.manage)) {
                                    // 管理
                                    val manage = OrderManagerDialog.newInstance(mProductDetail!!, false)
                                    manage.show(supportFragmentManager, "Order_Sku")
                                } else {
                                    // Type 1 opens SKU selection with no state or stock check.
                                    val fragment = OrderSkuDialog.newInstance(mProductDetail!!, showSku)
                                    fragment.show(supportFragmentManager, "Order_Sku")
                                }
                            }
                            2 -> {
                                if (product_detail_buy.text.toString().trim { it <= ' ' } == getString(R.string.manage)) {
                                    // 管理
                                    val manage = OrderManagerDialog.newInstance(mProductDetail!!, true)
                                    manage.show(supportFragmentManager, "Order_Sku")
                                } else {
                                    // Type 2 goes straight to order confirmation unless floatType
                                    // is 1 and the user has not opted out. For example, with
                                    // floatType 1 and the preference unset, the price warning
                                    // appears. Confirming continues to the order, and choosing not
                                    // to be reminded stores 1 before continuing, so the next
                                    // purchase skips the warning.
                                    if (mProductDetail!!.product.floatType != 1
                                            || DataHelper.getIntergerSF(activity, "SP_Expensive_Tips") == 1) {
                                        jumpOrderConfirm(mProductDetail!!)
                                    } else {
                                        MessageDialog.Builder(activity)
                                                .setMessage(R.string.trans_price_high_tips)
                                                .setShowHorizontal(false)
                                                .setConfirm(R.string.buy_now)
                                                .setNoRemind(R.string.not_remind_again)
                                                .setListener(object : MessageDialog.OnListener {
                                                    override fun onConfirm(dialog: BaseDialog) {
                                                        // Checks the type again on the current
                                                        // mProductDetail, which a refresh may have replaced
                                                        // while the dialog was open.
                                                        if (mProductDetail!!.product.type == 2) {
                                                            jumpOrderConfirm(mProductDetail!!)
                                                        }
                                                    }

                                                    override fun onNoMind(dialog: BaseDialog) {
                                                        DataHelper.setIntergerSF(activity, "SP_Expensive_Tips", 1)
                                                        if (mProductDetail!!.product.type == 2) {
                                                            jumpOrderConfirm(mProductDetail!!)
                                                        }
                                                    }
                                                }).show()
                                    }
                                }
                            }
                            // Type 3 opens the operation page with the prototype id and avatar;
                            // the login callback guards the navigation.
                            3 -> {
                                //调起跳转到运营
                                ARouter.getInstance().build("/PAGE/prssoduct/operate")
                                        .withString("KEY_ID", mProductDetail!!.product.protoId)
                                        .withString("KEY_URL", mProductDetail!!.product.protoAvatar)
                                        .navigation(activity, LoginNavigationCallbackImpl())
                            }
                        }
                    }
                }
        }
    }

    private fun jump(detail: ProductDetail) {
        ARouter.getInstance().build("/PAGE/prssoduct/operate/order")
                .withSerializable("KEY_OBJECT", ProtoOrder(detail.product.id, 1, Sku(detail.sku.sku[0].id,
                        detail.sku.sku[0].skuProperties, detail.sku.sku[0].skuPicture, 0, 0, 1,
                        0, detail.sku.sku[0].price, detail.sku.sku[0].price, detail.sku.sku[0].price, 0,
                        false, detail.product.name,
                        protoId = detail.product.protoId, baseReservePrice = detail.product.baseReserveMoney,
                        reserveCard = detail.sku.sku[0].reserveCard), 0,
                        detail.product.expressType, detail.product.expressPrice ?: 0.0))
                .navigation(activity, LoginNavigationCallbackImpl())
    }

    /**
     * Builds an order from the first SKU only, so the detail must hold at least one SKU. The order
     * carries the SKU's reserve and supplement prices, the product's base reserve money and
     * reserve card, and a quantity-like value of 1.
     */
    fun jumpOrderConfirm(detail: ProductDetail) {
        ARouter.getInstance().build("/PAGE/prssoduct/operate/order")
                .withSerializable("KEY_OBJECT", ProtoOrder(detail.product.id, 2, Sku(detail.sku.sku[0].id,
                        detail.sku.sku[0].skuProperties, detail.sku.sku[0].skuPicture, 0, 0, 1,
                        0, detail.sku.sku[0].price, detail.sku.sku[0].reservePrice, detail.sku.sku[0].supplementPrice, 0,
                        false, detail.product.name,
                        protoId = detail.product.protoId, baseReservePrice = detail.product.baseReserveMoney,
                        reserveCard = detail.sku.sku[0].reserveCard), 1))
                .navigation(activity, LoginNavigationCallbackImpl())
    }

    //用于接收Sku选中的事件
    @Subscriber
    fun skuSelected(selectedSku: ProductDetail.SkuBeanX.SkuBean) {
        // Builds an order for the SKU that was picked, using that SKU's stock and prices and the
        // product's type, state, shipping, purchase limit and VIP flag. Nothing happens when no
        // detail or product is loaded.
        mProductDetail?.let { pd ->
            pd.product?.let { product ->
                ARouter.getInstance().build("/PAGE/prssoduct/operate/order")
                        .withSerializable("KEY_OBJECT", ProtoOrder(product.id, product.type, Sku(selectedSku.id, selectedSku.skuProperties, selectedSku.skuPicture,
                                0, 0, selectedSku.availableStock, 0,
                                selectedSku.price, selectedSku.reservePrice, selectedSku.supplementPrice, 0, false,
                                product.name, protoId = product.protoId,
                                reserveCard = selectedSku.reserveCard),
                                product.state, product.expressType, product.expressPrice
                                ?: 0.0, product.limitBuy, selectedSku.isUseVip))
                        .navigation(activity, LoginNavigationCallbackImpl())
            }
        }
    }

    /**
     * AppBarLayout 偏移变化时调整标题栏背景透明度及图标
     */
    private fun initStatus() {
        // The toolbar fades in as the app bar collapses. The ratio is |offset| / totalScrollRange:
        // with a range of 300 and an offset of -150 the ratio is 0.5, so the background is half
        // opaque and the icons sit at alpha 0.5. At exactly 0 or 1 the icons return to full alpha
        // and switch between the light and dark image sets.
        appbar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // The listener can still fire after the views are gone, so it returns early when
                // the toolbar is null.
                if (toolbar == null) {
                    return
                }
                val f = Math.abs(i * 1.0f) / appBarLayout.totalScrollRange
                toolbar.setBackgroundColor(CommonUtils.changeAlpha(resources.getColor(R.color.app_color_fa), f))
                if (f == 0.0f) {
                    product_detail_back.alpha = 1f
                    product_detail_back.setImageResource(R.mipmap.ic_image_return)
                    product_detail_chat.alpha = 1f
                    product_detail_chat.setImageResource(R.mipmap.ic_chat)
                    product_detail_share.alpha = 1f
                    product_detail_share!!.setImageResource(R.mipmap.ic_more)
                } else if (f == 1.0f) {
                    product_detail_back.alpha = 1f
                    product_detail_back.setImageResource(R.mipmap.ic_image_return_black)
                    product_detail_chat.alpha = 1f
                    product_detail_chat.setImageResource(R.mipmap.ic_chat_black)
                    product_detail_share.alpha = 1f
                    product_detail_share!!.setImageResource(R.mipmap.ic_image_more_black)
                } else {
                    product_detail_back.alpha = f
                    product_detail_chat.alpha = f
                    product_detail_share.alpha = f
                }
            }
        })
    }

    /**
     * Renders a detail and makes it the current one; a null detail changes nothing. Each fragment
     * hide is committed in its own transaction at once, and every remaining part receives the
     * detail through setData.
     */
    fun updateDetailInfo(detail: ProductDetail?) {
        if (detail != null) {
            mProductDetail = detail
            if (userInfo == null) {
                userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
            }

            // The transfer part applies only to type 2 and is hidden for every other type.
            if (detail.product.type != 2) {
                val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                if (partTransferFragment != null) {
                    transaction.hide(partTransferFragment!!).commit()
                }
            } else {
                partTransferFragment?.setData(detail)
            }
            // A replySwitch of 0 hides the reply part, although it still receives setData below.
            if (detail.product.replySwitch == 0) {
                if (partReplyFragment != null)
                // 隐藏该fragment
                    supportFragmentManager.beginTransaction().hide(partReplyFragment!!).commit()
            }
            // The process part is shown only for type 0 with exactly three reserve process steps.
            if (detail.product.type == 0 && detail.product.reserveProcess != null
                    && detail.product.reserveProcess.size == 3) {
                partProcessFragment?.setData(detail)
            } else {
                if (partProcessFragment != null)
                // 隐藏该fragment
                    supportFragmentManager.beginTransaction().hide(partProcessFragment!!).commit()
            }
            partHeaderFragment?.setData(detail)
            partSellInfoFragment?.setData(detail)
            partStudioFragment?.setData(detail)
            partReplyFragment?.setData(detail)
            partDetailFragment?.setData(detail)
            partNoticeFragment?.setData(detail)

            // The chat icon is hidden when the logged-in user owns the product.
            product_detail_chat.visibility = if (userInfo != null && userInfo?.id == detail.product.userId)
                View.GONE else View.VISIBLE
            product_detail_buy_left.visibility = View.GONE
            // The button is set from the type and state. Type 0 in state 0 shows a disabled
            // deposit button; in state 1 it shows an enabled deposit button, or a disabled
            // sold-out button when stock is 0; any other state shows sold out. Types 1 and 2 show
            // manage to the owner and buy now to everyone else, and their enabled state is left as
            // it was. Type 3 shows a fixed, disabled "applied, waiting" text when isReserve is 1
            // or 2, and an enabled reserve button otherwise.
            when (detail.product.type) {
                0 -> {
                    when (detail.product.state) {
                        0 -> {
                            product_detail_buy.isEnabled = false
                            product_detail_buy.text = getString(R.string.pay_deposit)
                        }
                        1 -> {
                            if (detail.product.totalStock == 0) {
                                product_detail_buy.isEnabled = false
                                product_detail_buy.text = getString(R.string.soldout)
                            } else {
                                product_detail_buy.isEnabled = true
                                product_detail_buy.text = getString(R.string.pay_deposit)
                            }
                        }
                        else -> {
                            product_detail_buy.isEnabled = false
                            product_detail_buy.text = getString(R.string.soldout)
                        }
                    }
                }
                1 -> {
                    product_detail_buy.text = getString(if (userInfo != null) {
                        if (userInfo!!.id == detail.product.userId) R.string.manage else R.string.buy_now
                    } else R.string.buy_now)
                }
                2 -> {
                    product_detail_buy.text = getString(if (userInfo != null) {
                        if (userInfo!!.id == detail.product.userId) R.string.manage else R.string.buy_now
                    } else R.string.buy_now)
                }
                3 -> {
                    when (detail.product.isReserve) {
                        1 -> {
                            product_detail_buy.text = "已申请，等待预定开启"
                            product_detail_buy.isEnabled = false
                        }
                        2 -> {
                            product_detail_buy.text = "已申请，等待预定开启"
                            product_detail_buy.isEnabled = false
                        }
                        else -> {
                            product_detail_buy.text = getString(R.string.reserve)
                            product_detail_buy.isEnabled = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the detail for pId with a progress indicator, so pId must already be set. On success
     * it opens SKU selection once if showSku is set, then renders the result.
     */
    fun getProductDetail() {
        repositoryManager.obtainRetrofitService(ProductService::class.java).productDetail(pId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<ProductDetail>(activity, errorHandler) {
                    override fun onNext(productDetail: ProductDetail) {
                        super.onNext(productDetail)
                        if (showSku) {
                            showSku = false
                            val newInstance = OrderSkuDialog.newInstance(productDetail, true)
                            newInstance.show(supportFragmentManager, "Order_Sku")
                        }
                        updateDetailInfo(productDetail)
                    }

                    // A 401 ServiceException shows the server message, closes the page and calls
                    // the base onComplete instead of its onError, so the general error handling is
                    // skipped. Any other error goes to the base handler.
                    override fun onError(e: Throwable) {
                        if (e is ServiceException) {
                            if (e.code == "401") {
                                showToast(e.msg)
                                super.onComplete()
                                finish()
                                return
                            }
                        }
                        super.onError(e)
                    }
                })
    }

    /**
     * Reloads the detail when a refresh event arrives under this tag.
     */
    @Subscriber(tag = "TAG_Refresh_Product")
    fun refreshEvent(event: RefreshProductEvent) {
        // 刷新详情页
        getProductDetail()
    }

    /**
     * Closes the page only when the deleted id matches the loaded product, or matches pId while
     * nothing is loaded yet.
     */
    @Subscriber(tag = "TAG_Product_Delete")
    fun refreshEvent(id: String) {
        // 商品被删除，关闭详情页
        if (id != (mProductDetail?.product?.id ?: pId)) {
            return
        }
        finish()
    }

    /**
     * Only the top activity reacts, so other open detail pages ignore the payment event. A ticket
     * purchase goes to the purchase list when more than one was bought, and to the ticket page
     * otherwise, then the page closes.
     */
    @Subscriber(tag = "TAG_Pay")
    fun payEvent(successEvent: PaySuccessEvent) {
        val appManager: AppManager = AppManager.getAppManager()
        if (appManager.topActivity != activity) {
            return
        }
        if (successEvent.isTicket) {
            if (successEvent.buyCount > 1) {
                ARouter.getInstance().build("/PAGE/buy/home").withInt("KEY_TYPE", -1)
                        .navigation(activity, LoginNavigationCallbackImpl())
            } else {
                ARouter.getInstance().build("/PAGE/ticket")
                        .withString("KEY_ID", successEvent.orderId)
                        .navigation()
            }
            finish()
            return
        }
        // A multi-item purchase that does not ask for the detail view opens the purchase list.
        // Otherwise the order detail for the paid order id opens.
        if (successEvent.buyCount > 1 && !successEvent.isJumpDetail) {
            ARouter.getInstance().build("/PAGE/buy/home").withBoolean("KEY_BOOLEAN", true).withInt("KEY_TYPE", -1).navigation(activity, LoginNavigationCallbackImpl())
        } else {
            //跳到订单详情
            ARouter.getInstance().build("/PAGE/order/detail").withBoolean("KEY_BOOLEAN", true).withString("KEY_ID", successEvent.orderId)
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        // The share page opens for every case except type 1 with userRole 0. It needs the paid SKU
        // in the loaded detail; if that SKU is missing, the page just closes.
        if (mProductDetail != null && !(mProductDetail!!.product.type == 1 && mProductDetail!!.product.userRole == 0)) {
            val sku = mProductDetail!!.sku.sku.firstOrNull { it.id == successEvent.skuId }
            if (sku == null) {
                finish()
                return
            }
            //跳转到分享界面
            ARouter.getInstance().build("/PAGE/product/share/dialog")
                    .withSerializable("KEY_OBJECT", ProductShare(mProductDetail!!.product.protoId,
                            mProductDetail!!.product.name, sku.skuPicture,
                            sku.skuProperties,
                            when (mProductDetail!!.product.type) {
                                // The first price depends on the type: types 1 and 7 use the SKU
                                // price, types 0 and 2 use its reserve price, and any other type
                                // uses 0.0. The second price is the SKU price except for type 2,
                                // which uses baseOrderMoney. The last value is the reserve amount
                                // for types 0 and 2 and null for all others.
                                1, 7 -> sku.price
                                2 -> sku.reservePrice
                                0 -> sku.reservePrice
                                else -> 0.toDouble()
                            },
                            if (mProductDetail!!.product.type != 2) sku.price else mProductDetail!!.product.baseOrderMoney,
                            mProductDetail!!.product.type == 1,
                            when (mProductDetail!!.product.type) {
                                0 -> sku.reservePrice
                                2 -> mProductDetail!!.product.baseReserveMoney
                                else -> null
                            }
                    ))
                    .navigation(activity, LoginNavigationCallbackImpl())
        }
        // The page always closes after a payment that reaches this point.
        finish()
    }

    /**
     * Pull-to-refresh repeats the detail fetch without the progress dialog, and stops the spinner
     * on success and on failure. It does nothing while no id is known. A 401 error closes the
     * page, as in getProductDetail.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (TextUtils.isEmpty(pId)) {
            return
        }
        repositoryManager.obtainRetrofitService(ProductService::class.java).productDetail(pId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<ProductDetail>(errorHandler) {
                    override fun onNext(productDetail: ProductDetail) {
                        swipeRefresh.finishRefresh()
                        if (showSku) {
                            showSku = false
                            val newInstance = OrderSkuDialog.newInstance(productDetail, true)
                            newInstance.show(supportFragmentManager, "Order_Sku")
                        }
                        updateDetailInfo(productDetail)
                    }

                    override fun onError(e: Throwable) {
                        swipeRefresh.finishRefresh()
                        if (e is ServiceException) {
                            if (e.code == "401") {
                                showToast(e.msg)
                                super.onComplete()
                                finish()
                                return
                            }
                        }
                        super.onError(e)
                    }
                })
    }
}
