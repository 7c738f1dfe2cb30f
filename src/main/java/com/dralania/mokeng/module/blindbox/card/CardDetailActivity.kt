package com.dralania.mokeng.module.blindbox.card

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.OrderService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.CardBuy
import com.dralania.mokeng.app.data.entity.newversion.CardDetail
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.decoration.HorizontalSpacingItemDecoration3
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.adapter.CardBuyAdapter
import com.dralania.mokeng.module.blindbox.adapter.CardDetailAdapter
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.card_detail_activity.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Registered under this route, so callers open the screen through ARouter and pass the card as an
 * object under KEY_OBJECT, which fills the Autowired field below; this class does not call the
 * injection itself.
 */
@Route(path = "/PAGE/blindBox/card")
class CardDetailActivity : MySupportActivity<IPresenter>() {

    /**
     * Every part of the screen reads data.cardList[0], so the card list must hold at least one
     * entry; request() replaces this object with the server copy.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var data: CardDetail
    /**
     * On the first onResume the passed-in data is drawn without a network call; every later
     * resume, such as returning from the action or buy pages, fetches fresh data instead.
     */
    private var first = true

    /**
     * Read once from the keep-cache on first access, so later changes to the cached user are not
     * seen here; null when no user is cached.
     */
    private val userInfo: UserInfo? by lazy {
        cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
    }

    /**
     * Holds the same list instance that mAdapter renders, so updateUi refills it in place and then
     * notifies the adapter.
     */
    private val mList: MutableList<LuckType> by lazy {
        ArrayList<LuckType>()
    }
    private val mAdapter: CardDetailAdapter by lazy {
        CardDetailAdapter(mList)
    }

    //求购
    private val mBuyList: MutableList<CardBuy> by lazy {
        ArrayList<CardBuy>()
    }
    /**
     * The current user id is captured when the adapter is first created, so the adapter can tell
     * the user's own requests from others.
     */
    private val mBuyAdapter: CardBuyAdapter by lazy {
        CardBuyAdapter(
            mBuyList,
            userInfo?.id
        )
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.card_detail_activity
    }

    /**
     * Without injected data the screen cannot render, so it closes before any view is wired up.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (!::data.isInitialized) {
            finish()
            return
        }
        header_left.setOnClickListener {
            finish()
        }
        header_title.text = "卡册"

        // Opens the action page in mode 0 for the first card's pId and then closes this screen, so
        // this screen does not reload when the action page returns.
        card_detail_btn1.setOnClickListener {
            ARouter.getInstance().build("/PAGE/blindBox/card/action")
                .withInt("KEY_TYPE", 0)
                .withString("KEY_ID", data.cardList[0].pId)
                .navigation(activity, LoginNavigationCallbackImpl())
            finish()
        }

        //我要发货 / 开启盲盒
        card_detail_btn2.setOnClickListener {
            // A card in stock leads to the ship action (mode 1); otherwise the button reads as
            // opening a blind box, which goes to that box when pId is known, or to the general
            // lucky page when it is not.
            if (data.cardList[0].availableStock > 0) {
                ARouter.getInstance().build("/PAGE/blindBox/card/action")
                    .withInt("KEY_TYPE", 1)
                    .withString("KEY_ID", data.cardList[0].pId)
                    .navigation(activity, LoginNavigationCallbackImpl())
            } else {
                //跳转盲盒详情
                val pId = data.cardList[0].pId
                if (pId != null) {
                    PageUtils.jumpLuck(activity, pId)
                } else {
                    ARouter.getInstance().build("/PAGE/mokeng/lucky")
                        .navigation()
                }
            }
            finish()
        }

        // Mode 2 opens the action page but leaves this screen open, so onResume calls request() on
        // return and shows the result.
        card_detail_btn3.setOnClickListener {
            ARouter.getInstance().build("/PAGE/blindBox/card/action")
                .withInt("KEY_TYPE", 2)
                .withString("KEY_ID", data.cardList[0].pId)
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        //想要
        card_detail_want.setOnClickListener {
            // Once the user already wants this card (isWant == 1) the button does nothing;
            // otherwise it opens the buy-request page for this sku.
            if (data.isWant == 1) return@setOnClickListener
            ARouter.getInstance().build("/PAGE/blindBox/card/buy")
                .withString("KEY_ID", data.skuId)
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        //推送设置
        card_detail_push_setting.setOnClickListener {
            ARouter.getInstance().build("/PAGE/mine/switch")
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        // A horizontal list with a PagerSnapHelper settles on one card at a time; the decoration
        // gets the spacings of 48dp and 28dp.
        card_detail_recycler.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(card_detail_recycler)
        card_detail_recycler.addItemDecoration(
            HorizontalSpacingItemDecoration3(
                dp2px(48),
                dp2px(28)
            )
        )
        // While dragging, the card counter hides; when scrolling stops, it shows the position and
        // expiry time of the first fully visible card. This only happens when there is more than
        // one card.
        card_detail_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager =
                        card_detail_recycler.layoutManager as LinearLayoutManager
                    //获取第一个完全显示ItemPosition
                    val firstItemPosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                    // While no card is fully visible, the layout manager returns -1, so nothing is
                    // updated; settling on the second of three cards gives "2/3".
                    if (firstItemPosition < 0) return
                    if (data.cardList.size > 1) {
                        card_detail_info_layout.visibility = View.VISIBLE
                        card_detail_info_no.text = "${firstItemPosition + 1}/${mList.size}"
                        card_detail_info_time.text = mList[firstItemPosition].overTimeStr
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //控件隐藏
                    if (data.cardList.size > 1) {
                        card_detail_info_layout.visibility = View.INVISIBLE
                    }
                }
            }

        })
        // Attaches mAdapter as the adapter of the card pager.
        mAdapter.bindToRecyclerView(card_detail_recycler)

        card_detail_buy_recycler.layoutManager = LinearLayoutManager(activity)
        mBuyAdapter.bindToRecyclerView(card_detail_buy_recycler)
        // Tapping the avatar opens that buyer's profile; tapping the button either manages the
        // user's own request or starts selling to another buyer.
        mBuyAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                v: View,
                position: Int
            ) {
                when (v.id) {
                    R.id.card_detail_item_buy_image -> {
                        PageUtils.jumpUserCenter(activity, mBuyList[position].userId)
                    }
                    R.id.card_detail_item_buy_btn -> {
                        // A request whose userId matches the cached user's id belongs to this
                        // user, so a menu offers to change its price or take it off the shelf.
                        if (mBuyList[position].userId == userInfo?.id) {
                            MenuDialog.Builder(activity)
                                .setList(ArrayList<String>().apply {
                                    add(getString(R.string.update_price))
                                    add(getString(R.string.off_shelf))
                                })
                                .setListener(object : MenuDialog.OnListener<Any> {
                                    override fun onSelected(dialog: BaseDialog, which: Int, data: Any?) {
                                        // The menu item text is compared with the update-price
                                        // string, so any other choice is treated as taking the
                                        // request off the shelf.
                                        if (data == getString(R.string.update_price)) {
                                            // The same buy page is opened with the request id
                                            // under KEY_ATTACH, so that page edits the existing
                                            // request rather than creating a new one.
                                            ARouter.getInstance().build("/PAGE/blindBox/card/buy")
                                                .withString("KEY_ID", this@CardDetailActivity.data.skuId)
                                                .withString("KEY_ATTACH", mBuyList[position].id)
                                                .navigation(activity, LoginNavigationCallbackImpl())
                                        } else {
                                            giveUp(mBuyList[position].id)
                                        }
                                    }
                                })
                                .show()
                        } else {
                            // Selling to someone else needs stock of this card; with none, a toast
                            // says the user has not got the card.
                            if (data.cardList[0].availableStock == 0) {
                                showToast("您尚未获得该卡牌")
                                return
                            }
                            // Fetches fast-sell details for this sku as type 2, with the buyer's
                            // request id as pId, and then opens the sell order page with the
                            // result and that request id.
                            repositoryManager.obtainRetrofitService(ProductService::class.java)
                                .productFastSellDetail(mutableMapOf<String, Any>().apply {
                                    put("skuId", data.skuId)
                                    put("type", 2)
                                    put("pId", mBuyList[position].id)
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map { it.result }
                                .subscribe(object : ErrorHandleSubscriber<ProtoFastSellDetail>(errorHandler) {
                                    override fun onNext(t: ProtoFastSellDetail) {
                                        ARouter.getInstance().build("/PAGE/blindBox/card/buy/order")
                                            .withObject("KEY_OBJECT", t)
                                            .withString("KEY_ID", mBuyList[position].id)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                    }
                                })
                        }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Either redraws from the data that was passed in, or refetches; the flag is cleared
        // afterwards, so only the first resume skips the network call.
        if (first) {
            updateUi()
        } else {
            request()
        }
        first = false
    }

    /**
     * After the user confirms, the request is withdrawn; flatMap makes the order fetch start only
     * after the withdraw call emits, and the fetched order is shown on the order page.
     */
    private fun giveUp(id: String) {
        MessageDialog.Builder(activity)
            .setMessage("该求购正在上架状态\n是否下架？")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog) {
                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                        .buyDemandOrderGiveUp(id)
                        .flatMap {
                            repositoryManager.obtainRetrofitService(ProductService::class.java)
                                .buyDemandOrder(id)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { it.result }
                        .compose(RxLifecycleUtils.bindToLifecycle(this@CardDetailActivity))
                        .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                            override fun onNext(t: BuyDemandOrder) {
                                super.onNext(t)
                                ARouter.getInstance().build("/PAGE/prssoduct/buydemand/order")
                                    .withObject("KEY_OBJECT", t)
                                    .navigation()

                                // Updates the local copy instead of refetching: the user no longer
                                // wants the card, the count drops by one (3 becomes 2), and the
                                // withdrawn request is removed.
                                data.isWant = 0
                                data.wantNum--
                                data.wantList?.apply {
                                    // Removing through the iterator avoids a
                                    // ConcurrentModificationException while looping over the same
                                    // list.
                                    val iterator = this.iterator()
                                    while (iterator.hasNext()) {
                                        val next = iterator.next()
                                        if (id == next.id) iterator.remove()
                                    }
                                }
                                updateUi()
                            }
                        })
                }

            })
            .show()
    }

    /**
     * Reloads this sku's detail; the call is bound to the activity lifecycle, so a result that
     * arrives after the screen is destroyed is not delivered.
     */
    private fun request() {
        repositoryManager.obtainRetrofitService(OrderService::class.java)
            .cardDetail(data.skuId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .map {
                // The current skuId is written onto the response, so later reloads, buy navigation
                // and fast-sell calls keep using the same sku once data is replaced.
                it.skuId = data.skuId
                it
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this@CardDetailActivity))
            .subscribe(object : ErrorHandleSubscriber<CardDetail>(errorHandler) {
                override fun onNext(t: CardDetail) {
                    // The whole object is swapped and then everything is redrawn from it.
                    data = t
                    updateUi()
                }
            })
    }

    private fun updateUi() {
        card_detail_no.text = data.cardList[0].skuName
        card_detail_name.text = data.cardList[0].skuProperties
        // The shipped count is derived as saleNum minus availableStock; with saleNum 5 and stock
        // 2, the text shows 2 left to ship and 3 shipped.
        card_detail_tips.text = if (data.cardList[0].isGet == 1)
            "当前剩余${data.cardList[0].availableStock}张可发货，已发货${data.cardList[0].saleNum - data.cardList[0].availableStock}张"
        else
            "未获得该卡片"

        // Want and buy-request controls exist only for rare cards; the want button changes its
        // label, text colour and background depending on whether the user already wants the card.
        if (data.rare == 1) {
            card_detail_buy_count.text = "当前求购（${data.wantNum}）"
            card_detail_want.text = if (data.isWant != 1) "想要" else "${data.wantNum}人想要"
            card_detail_want.setTextColor(resources.getColor(if (data.isWant == 1) R.color.custom_black else R.color.white))
            card_detail_want.setBackgroundResource(if (data.isWant == 1) R.drawable.shape_c_eeeeee_12 else R.drawable.shape_c_dd1a1a_12)
            // The request count and push-setting entry show only when at least one person wants
            // the card.
            card_detail_buy_count.visibility = if (data.wantNum > 0) View.VISIBLE else View.GONE
            card_detail_push_setting.visibility = if (data.wantNum > 0) View.VISIBLE else View.GONE
        } else {
            card_detail_buy_count.visibility = View.GONE
            card_detail_push_setting.visibility = View.GONE
            card_detail_want.visibility = View.GONE
        }
        // The buttons follow stock: btn1 shows only when in stock, btn2 switches between shipping
        // and opening a box, and btn3 also needs a rare card.
        card_detail_btn1.visibility = if (data.cardList[0].availableStock > 0) View.VISIBLE else View.GONE
        card_detail_btn2.text = if (data.cardList[0].availableStock > 0) "我要发货" else "开启盲盒"
        card_detail_btn3.visibility = if (data.cardList[0].availableStock > 0 && data.rare == 1) View.VISIBLE else View.GONE

        // Both lists are cleared and refilled in place because each adapter holds the same list
        // instance.
        mList.clear()
        mList.addAll(data.cardList)
        mAdapter.notifyDataSetChanged()

        mBuyList.clear()
        // A null wantList leaves the request list empty.
        data.wantList?.apply { mBuyList.addAll(this) }
        mBuyAdapter.notifyDataSetChanged()

        // In stock, the counter starts at the first card, e.g. "1/4" with its expiry time; the
        // scroll listener updates it afterwards.
        if (data.cardList[0].availableStock > 0) {
            card_detail_info_layout.visibility = View.VISIBLE
            card_detail_info_no.text = "1/${mList.size}"
            card_detail_info_time.text = mList[0].overTimeStr
        } else {
            card_detail_info_layout.visibility = View.GONE
        }
    }
}
