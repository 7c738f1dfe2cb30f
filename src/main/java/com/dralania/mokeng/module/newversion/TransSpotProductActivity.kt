/*
 * Shows the detail page of one resale or spot listing, handed in through routing as a
 * TransAndSpot, together with its want list and a paged grid of recommended products. initData
 * checks the injected object, wires the header, banner, lists and load-more, starts the first
 * recommendation page and then calls updateUI. updateUI is the one renderer of listing data and
 * always re-reads mProduct from transAndSpot, so request(), which swaps in a freshly fetched
 * TransAndSpot, redraws the whole page on later resumes and after taking the listing off the
 * shelf. onClick dispatches on view id, and userInfo decides whether the viewer is treated as the
 * listing's owner or as a visitor.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.constants.ForwardKey
import com.dralania.mokeng.app.constants.RouterHub
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.utils.LocalImageLoaderSquare
import com.dralania.mokeng.app.utils.LocalVideoLoader
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter
import com.dralania.mokeng.module.newversion.adapter.TransSpotBuyDemandAdapter
import com.dralania.mokeng.widget.EmptyView1
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.dralania.mokeng.widget.smartpopup.SmartPopupWindow
import com.youth.banner.utils.ViewItemBean
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.product_activity_trans_spot.*

/**
 * 现货或转售商品详情
 */
@Route(path = "/PAGE/transAndSpot")
class TransSpotProductActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemClickListener {


    // Marked for ARouter injection from the "KEY_OBJECT" extra; if nothing sets it, it stays
    // uninitialized, which initData checks before any other use.
    @Autowired(name = "KEY_OBJECT")
    lateinit var transAndSpot: TransAndSpot//传入的数据

    // Always transAndSpot.product, reassigned in initData and at the top of every updateUI, so
    // click handlers read the product from the latest fetch.
    lateinit var mProduct: BuyDemandDetail


    // Logged-in user read from device data, null when nothing is stored; its id is compared with
    // mProduct.userId to switch between owner and visitor behaviour.
    private var userInfo: UserInfo? = null

    // The same list instance is returned by page.getData(), so paging fills exactly the list the
    // recommendation adapter displays.
    private val mList: MutableList<ProtoInfo> by lazy { mutableListOf<ProtoInfo>() }

    private val mAdapter: ProductRecommendAdapter by lazy { ProductRecommendAdapter(mList) }


    // Cleared and refilled from transAndSpot.wantList on each updateUI, then the want adapter is
    // notified.
    private val mWantList: MutableList<BuyDemandDetail> by lazy { mutableListOf<BuyDemandDetail>() }

    private val mWantAdapter: TransSpotBuyDemandAdapter by lazy { TransSpotBuyDemandAdapter(mWantList) }

    override fun initData(savedInstanceState: Bundle?) {
        // Finishing early here avoids an UninitializedPropertyAccessException on the many later
        // reads of transAndSpot when the page was opened without the object.
        if (!this::transAndSpot.isInitialized) {
            finish()
            return
        }
        // The nullable cast gives null when no user is stored, but a stored value of another type
        // would throw ClassCastException.
        userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?

        mProduct = transAndSpot.product

        //顶部标题
        header_title.text = transAndSpot.product.protoName
        header_image.background = resources.getDrawable(R.mipmap.ic_private_chat)
        header_left.setOnClickListener {
            finish()
        }

        // Chat button: reads the stored user again in case the login happened after the page
        // opened, then sends anonymous users to login and blocks chatting with oneself before
        // opening the chat.
        header_right.setOnClickListener {
            if (userInfo == null) {
                userInfo = DataHelper.getDeviceData(activity, "SP_UserInfo") as UserInfo?
            }
            if (userInfo == null) {
                LoginNavigationCallbackImpl.login()
                return@setOnClickListener
            }
            // Equal ids mean the viewer published this listing; the chat page is never opened in
            // that case.
            if (userInfo?.id == mProduct.userId) {
                showToast(this, "无法同自己聊天")
                return@setOnClickListener
            }

            // The chat is opened with the seller's id and name plus a product card built from the
            // listing's id, name, price and cover picture.
            PageUtils.jumpChat(activity,
                    mProduct.userId,
                    mProduct.userName,
                    ConversationProduct(mProduct.id,
                            mProduct.name,
                            mProduct.price.toDouble(),
                            mProduct.coverPic,
                            10)
            )
        }

        //主要信息内容
        product_banner.setDelayTime(4 * 1000)
        // The same style is set again in updateUI before the banner starts.
        product_banner.setBannerStyle(0)
        // Placeholder listener; updateUI, which runs later in initData, replaces it with the one
        // returned by the indicator.
        product_banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // Tapping a banner page opens the photo browser at the tapped index, rebuilding the media
        // list from the comma-separated bannerPic. Example: "a.jpg,b.GIF" yields two entries, and
        // only the second gets mimeType "image/gif" because the suffix test ignores case.
        product_banner.setOnBannerListener {
            val list = mutableListOf<LocalMedia>()
            // Without a comma the whole string becomes a single media entry.
            if (mProduct.bannerPic.contains(",")) {
                mProduct.bannerPic.split(",").forEach {
                    val localMedia = LocalMedia()
                    localMedia.path = it
                    if (it.endsWith("gif", true)) {
                        localMedia.mimeType = "image/gif"
                    }
                    list.add(localMedia)
                }
            } else {
                val localMedia = LocalMedia()
                localMedia.path = mProduct.bannerPic
                if (localMedia.path.endsWith("gif", true)) {
                    localMedia.mimeType = "image/gif"
                }
                list.add(localMedia)
            }

            PhotoBrowserActivity.start(activity, list, it)
        }

        product_secondhand_recycler.layoutManager = LinearLayoutManager(activity)
        // Binding attaches the adapter to the RecyclerView; item clicks arrive through the
        // child-click listener below.
        mWantAdapter.bindToRecyclerView(product_secondhand_recycler)
        // A row with no item shows an error toast instead of opening a detail page with a null item.
        mWantAdapter.setOnItemChildClickListener { _, _, position ->
            if (mWantAdapter.getItem(position) != null) {
                ARouter.getInstance()
                        .build(RouterHub.PAGE_BUY_DEMAND_DETAIL)
                        .withSerializable("KEY_OBJECT", mWantAdapter.getItem(position))
                        .navigation()
            } else {
                showToast(this, R.string.date_error)
            }

        }
        // Load-more only pages the recommendation grid through page.loadPage(false); the want list
        // is not paged and comes whole with transAndSpot.
        swipeRefresh.setOnLoadMoreListener {
            page.loadPage(false)
        }
        product_recommend_recycler.layoutManager = GridLayoutManager(activity, 2)
        // Two columns with 14dp spacing, matching the GridLayoutManager span of 2.
        product_recommend_recycler.addItemDecoration(GridSpacingItemDecoration(2,
                dp2px(14), true))
        mAdapter.bindToRecyclerView(product_recommend_recycler)
        // Shown by the adapter whenever mList is empty, including when no recommendation arrives.
        mAdapter.emptyView = EmptyView1(activity).also { it.setMsg(getString(R.string.no_recommend_product)) }
        mAdapter.onItemClickListener = this

        // The first recommendation page loads over the network, while updateUI draws the listing
        // straight from the passed-in object without waiting for a request.
        page.loadPage(true)
        updateUI()

    }

    // onResume also runs right after initData on creation; this flag skips that first call so
    // freshly passed data is not fetched again, while every later resume, such as returning from
    // the price page, reloads the listing.
    private var first = true
    override fun onResume() {
        super.onResume()
        if (!first) {
            request()
        }
        first = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the activity's own teardown so the banner is also told the page is
        // finished.
        product_banner.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_trans_spot
    }

    // The adapter is typed loosely, so the item is checked to be a ProtoInfo before its id is
    // read; anything else shows the data-error toast.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        if (adapter.getItem(position) != null && adapter.getItem(position) is ProtoInfo) {
            ARouter.getInstance()
                    .build("/PAGE/prssoduct")
                    .withString("KEY_ID", (adapter.getItem(position) as ProtoInfo).id)
                    .navigation()
        } else {
            showToast(this, R.string.date_error)
        }

    }

    // Renders every listing field from transAndSpot and may run many times; each call resets the
    // banner, texts, buttons and want list.
    private fun updateUI() {
        this.mProduct = transAndSpot.product

        // Banner images come from bannerPic split on commas, the same rule used for the photo
        // browser, so banner positions match browser indices.
        val list = mutableListOf<ViewItemBean>()
        if (mProduct.bannerPic.contains(",")) {
            mProduct.bannerPic.split(",").forEach {
                list.add(ViewItemBean(it))
            }
        } else {
            list.add(ViewItemBean(mProduct.bannerPic))
        }

        product_banner.setImages(list)
                .setImageLoader(LocalImageLoaderSquare())
                .setVideoLoader(LocalVideoLoader())
                .setBannerStyle(0)
                .start()
        // The indicator receives the page count and returns the page-change listener that keeps it
        // in step with the banner.
        product_banner.setOnPageChangeListener(product_indicator.setViewPager(list.size, false))

        GlideArms.with(activity).load(mProduct.userAvatar)
                .apply(RequestOptions().override(dp2px(36))
                        .transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(buy_demand_detail_user_avatar)
        buy_demand_detail_user_name.text = mProduct.userName
        // Formatted publish time with the "publish" label appended directly after it.
        buy_demand_detail_time.text = TimeUtils.format(mProduct.createTimeStamp) + getString(R.string.publish)
        GlideArms.with(activity)
                .load(if (mProduct.isColl == 1) R.mipmap.ic_like_purchase_details_pre else R.mipmap.ic_like_purchase_details_nor)
                .into(buy_demand_detail_coll)
        buy_demand_detail_price.text = mProduct.price
        // floatType 0 hides the price change; 1 shows it in red with "涨", any other value in green
        // with "跌". Example: floatType 2 and floatPrice "5" give a green "跌¥5".
        buy_demand_detail_price_float.visibility = if (mProduct.floatType == 0) View.GONE else View.VISIBLE
        buy_demand_detail_price_float.text = "${if (mProduct.floatType == 1) "涨" else "跌"}\u00a5${mProduct.floatPrice}"
        buy_demand_detail_price_float.setTextColor(resources.getColor(if (mProduct.floatType == 1) R.color.custom_red else R.color.custom_green))
        val sb = StringBuilder()
        // Type 1 lists sku, original price, deposit and balance payment; every other type lists
        // sku, postage and original price, with expressType 0 shown as free postage and any other
        // value as cash on delivery.
        if (mProduct.type == 1) {
            buy_demand_detail_type.text = resources.getString(R.string.transfer)
            sb.append(mProduct.skuProperties).append("\n")
            sb.append(getString(R.string.origin_price)).append("\uff1a\u00a5").append(mProduct.basePrice.removeZero()).append("\n")
            sb.append(getString(R.string.deposit)).append("\uff1a\u00a5").append(mProduct.reservePrice.removeZero()).append("\n")
            sb.append(getString(R.string.supplement_payment)).append("\uff1a\u00a5").append(mProduct.supplementPrice.removeZero())
        } else {
            buy_demand_detail_type.text = resources.getString(R.string.spot_goods)
            sb.append(mProduct.skuProperties).append("\n")
            sb.append(getString(R.string.postage)).append("：").append(getString(if (mProduct.expressType == 0) R.string.free_postage else R.string.cash_on_delivery)).append("\n")
            sb.append(getString(R.string.origin_price)).append("\uff1a\u00a5").append(mProduct.basePrice.removeZero())
        }
        buy_demand_detail_tips.text = sb.toString()
        GlideArms.with(activity).load(mProduct.protoAvatar).into(buy_demand_detail_proto_pic)
        buy_demand_detail_proto_name.text = mProduct.protoName
        buy_demand_detail_proto_price.text = "\u00a5${mProduct.basePrice.removeZero()}"
        // Like count is filled into the like_people_point format string.
        buy_demand_detail_proto_count.text = getString(R.string.like_people_point, mProduct.collNum)

        // Only replySwitch 1 shows the link to all replies.
        product_reply_all.visibility = if (mProduct.replySwitch == 1) View.VISIBLE else View.GONE

        // For the owner, the first button reads "edit" and the order button is hidden; otherwise
        // the order button is shown again.
        if (userInfo?.id == mProduct.userId) {
            buy_demand_detail_bottom_btn1.text = getString(R.string.edit)
            buy_demand_detail_bottom_btn2.visibility = View.GONE
        } else {
            buy_demand_detail_bottom_btn2.visibility = View.VISIBLE
        }

        // This section is hidden when wantList is null or empty.
        five.visibility = if (transAndSpot.wantList.isNullOrEmpty()) View.GONE else View.VISIBLE
        mWantList.clear()
        mWantList.addAll(transAndSpot.wantList)
        // The "see all" link appears only with at least three want entries; fewer are all visible
        // in the list already.
        product_secondhand_all.visibility = if (mWantList.size < 3) View.GONE else View.VISIBLE
        mWantAdapter.notifyDataSetChanged()

    }

    // Lazy so it is created on first use inside initData, once the views it refers to exist. Each
    // request asks for recommendations of the listing's protoId and hands the result and page
    // number to renderData, or reports a failure through onPageError.
    private val page: IPage by lazy {
        object : IPage(this) {
            override fun request(page: Int) {
                super.request(page)
                val productService = repositoryManager.obtainRetrofitService(ProductService::class.java)
                productService.recommendList(ForwardKey.TYPE_PROTO_INFO, transAndSpot.product.protoId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@TransSpotProductActivity))
                        .subscribe(object : ProgressSubscriber<List<ProtoInfo>>(activity, errorHandler) {
                            override fun onNext(t: List<ProtoInfo>) {
                                super.onNext(t)
                                renderData(t, page)
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                                onPageError()
                            }
                        })
            }

            override fun getData(): MutableList<*>? {
                return mList
            }

            override fun getContentLayout(): View {
                return product_recommend_recycler
            }
        }
    }
    // Fetches the listing again by id; on success it replaces transAndSpot and redraws. Failure
    // handling is left to the subscriber and errorHandler.
    private fun request() {
        val productService = repositoryManager.obtainRetrofitService(ProductService::class.java)
        productService.transSpot(transAndSpot.product.id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<TransAndSpot>(activity, errorHandler) {
                    override fun onNext(t: TransAndSpot) {
                        super.onNext(t)
                        transAndSpot = t
                        updateUI()
                    }
                })
    }

    // Click dispatcher for the page's buttons and views, chosen by view id.
    fun onClick(view: View) {
        when (view.id) {
            // Owners get a menu where position 0 opens price editing and any other position takes
            // the listing off the shelf; visitors go to the buy-demand route for the base sku with
            // the login callback.
            R.id.buy_demand_detail_bottom_btn1 -> {
                if (userInfo?.id == mProduct.userId) {
                    MenuDialog.Builder(activity)
                            .setList(mutableListOf<String>().apply {
                                add(getString(R.string.update_price))
                                add(getString(R.string.off_shelf))
                            })
                            .setListener(object : MenuDialog.OnListener<String> {
                                // Cancelling only closes the menu.
                                override fun onCancel(menuDialog: BaseDialog?) {
                                    menuDialog?.dismiss()
                                }

                                override fun onSelected(menuDialog: BaseDialog?, position: Int, data: String?) {
                                    menuDialog?.dismiss()
                                    if (position == 0) {
                                        ARouter.getInstance()
                                                .build(RouterHub.MINE_UPDATE_PRICE)
                                                .withString("KEY_NAME", mProduct.name)
                                                .withString("KEY_ID", mProduct.id)
                                                .withInt("KEY_TYPE", mProduct.type)
                                                .navigation()
                                    } else {
                                        val productService = repositoryManager.obtainRetrofitService(ProductService::class.java)
                                        productService.offShelf(mProduct.id, mProduct.type, mProduct.userId).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .map { it.result }
                                                .compose(RxLifecycleUtils.bindToLifecycle(this@TransSpotProductActivity))
                                                .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                                    // After a successful off-shelf call the listing is
                                                    // fetched again so the page shows its new state.
                                                    override fun onNext(t: Any) {
                                                        super.onNext(t)
                                                        request()
                                                    }
                                                })
                                    }
                                }

                            }).show()
                } else {
                    ARouter.getInstance()
                            .build("/PAGE/prssoduct/buydemand/ready")
                            .withString("KEY_ID", mProduct.baseSkuId)
                            .withInt("KEY_TYPE", mProduct.type)
                            .navigation(activity, LoginNavigationCallbackImpl())
                }
            }
            R.id.buy_demand_detail_bottom_btn2 -> {
                // Order handling is delegated to PageUtils with the current product.
                PageUtils.transAndSpotOrderAction(activity, mProduct)
            }
            R.id.buy_demand_detail_user_avatar, R.id.buy_demand_detail_time, R.id.buy_demand_detail_user_name -> {
                // Avatar, name and time all open the seller's user center.
                PageUtils.jumpUserCenter(activity, mProduct.userId)
            }
            R.id.buy_demand_detail_coll -> {
                val userService = repositoryManager.obtainRetrofitService(UserService::class.java)
                userService.addWant(mProduct.id, 4).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(object : ProgressSubscriber<Int>(activity, errorHandler) {
                            // The icon follows the value the server returns: 1 shows the filled
                            // icon, anything else the outlined one.
                            override fun onNext(t: Int) {
                                super.onNext(t)
                                GlideArms.with(activity)
                                        .load(if (t == 1) R.mipmap.ic_like_purchase_details_pre else R.mipmap.ic_like_purchase_details_nor)
                                        .into(buy_demand_detail_coll)
                            }
                        })
            }
            R.id.buy_demand_detail_type -> {
                val contentView = ArmsUtils.inflate(activity, R.layout.widget_layout_popup_tips)
                val tvTag = contentView.findViewById<TextView>(R.id.tv_tag)
                // Type 1 shows the transfer tip and every other type the spot-goods tip, the same
                // split used in updateUI.
                if (mProduct.type != 1) {
                    tvTag.text = getString(R.string.buy_demand_spot_tips)
                } else {
                    tvTag.text = getString(R.string.buy_demand_transfer_tips)
                }
                val smartPopupWindow = SmartPopupWindow.Builder.build(activity, contentView)
                        .setOutsideTouchDismiss(true)
                        .createPopupWindow()


                // The popup is anchored to the tapped view and closes when touched outside.
                smartPopupWindow.showAtAnchorView(view, 3, 2, dp2px(8), 0)
            }
            R.id.product_reply_all -> {
                // Replies are opened for the prototype id with the listing's name as the title
                // key.
                ARouter.getInstance()
                        .build("/PAGE/product/reply")
                        .withString("KEY_NAME", mProduct.name)
                        .withString("KEY_ID", mProduct.protoId)
                        .withInt("KEY_TYPE", 3)
                        .navigation()
            }
            R.id.buy_demand_detail_proto_layout -> {
                // Opens the prototype page for mProduct.protoId.
                PageUtils.jumpRouter(activity, 0, mProduct.protoId)
            }
            R.id.product_secondhand_all -> {
                // Lists every buy demand for the listing's base sku.
                ARouter.getInstance().build("/PAGE/proto/buydemand")
                        .withString("KEY_ID", mProduct.baseSkuId).navigation()
            }
        }
    }
}
