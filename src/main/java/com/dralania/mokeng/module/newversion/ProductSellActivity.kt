/*
 * Shows one product for sale, with a paged list of buy demands for it, and offers two ways to act:
 * sell into an existing demand, or list the product. The lazily built page object fetches demand
 * pages from ProductService and appends them to mList, which the adapter shares, and it also
 * drives the SmartRefreshLayout footer. initData wires the views and starts the first page load,
 * but only once protoInfo has been set. The two bottom layouts open sell fragments. List item taps
 * branch on the item's canSell value: a price or off-shelf menu, a fast-sell request, or a toast.
 */
package com.dralania.mokeng.module.newversion

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder
import com.dralania.mokeng.app.data.entity.newversion.ProtoFastSellDetail
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.utils.page.IPage
import com.dralania.mokeng.app.utils.page.Page1
import com.dralania.mokeng.module.newversion.adapter.ProductBuyDemandAdapter
import com.dralania.mokeng.module.newversion.fragment.ProtoSellFastFragment
import com.dralania.mokeng.module.newversion.fragment.ProtoSellTransFragment
import com.dralania.mokeng.widget.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zbc.mwkdialog.MenuDialog
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

@Route(path = "/PAGE/prssoduct/sell")
class ProductSellActivity : MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Marked for ARouter to fill from the route extras under KEY_OBJECT; initData checks that it
     * is set before any code reads it.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var protoInfo: ProtoInfo
    /**
     * The same list instance is handed to the adapter, so changing it and then notifying the
     * adapter is how rows appear on screen.
     */
    private val mList by lazy { mutableListOf<BuyDemandDetail>() }
    private val mAdapter by lazy { ProductBuyDemandAdapter(mList) }
    /**
     * Pages through the buy demands for protoInfo.id; loadPage(true) starts again from the first
     * page, and loadPage(false) fetches the next one.
     */
    private val page: IPage by lazy {
        object : Page1() {
            override fun load(pageNumber: Int, size: Int) {
                val map = HashMap<String, Any>()
                map["pageNumber"] = pageNumber
                map["pageSize"] = size
                // Reading protoInfo here is only reached after initData has confirmed the lateinit
                // field is set, because the first load is started from there.
                map["protoId"] = protoInfo.id
                repositoryManager.obtainRetrofitService(ProductService::class.java)
                    .buyDemandList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose<List<BuyDemandDetail>>(RxLifecycleUtils.bindToLifecycle(this@ProductSellActivity))
                    .subscribe(object : ErrorHandleSubscriber<List<BuyDemandDetail>>(errorHandler) {
                        override fun onNext(buyDemandList: List<BuyDemandDetail>) {
                            // A first-page load replaces the rows instead of appending to them;
                            // the off-shelf flow relies on this when it reloads with
                            // loadPage(true).
                            if (isFirstPage()) {
                                mList.clear()
                            }
                            mList.addAll(buyDemandList)
                            // Tells the adapter how many rows were appended to the end of the
                            // shared list, not the new total size.
                            mAdapter.notifyInserted(buyDemandList.size)
                            // The flag is true when the page came back shorter than pageSize; for
                            // example, 3 items against a size of 10 passes true, and a full page
                            // passes false.
                            findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.run { hideLoading(buyDemandList.size < pageSize) }
                            // An empty page reports an unsuccessful load to the pager.
                            page.finishLoad(buyDemandList.isNotEmpty())
                        }

                        override fun onError(t: Throwable) {
                            // A failure marks the load unsuccessful and releases the footer with
                            // false before the base handler deals with the error.
                            page.finishLoad(false)
                            findViewById<SmartRefreshLayout>(R.id.swipeRefresh)?.run { hideLoading(false) }
                            super.onError(t)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            // Also runs after a successful onNext, so on success the pager is told
                            // the load finished a second time, without an argument.
                            page.finishLoad()
                        }
                    })
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_sell
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Leaves at once if routing supplied no ProtoInfo, since every view below reads from it
        // and reading an unset lateinit field would throw.
        if (!this::protoInfo.isInitialized) {
            finish()
            return
        }
        findViewById<ImageView>(R.id.product_operate_close).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.product_operate_image)
            .run {
                // Uses only the part of bannerPic before the first comma; for "a.jpg,b.jpg" that
                // is "a.jpg", and a value with no comma is used whole.
                GlideArms.with(activity)
                    .load(protoInfo.bannerPic.substringBefore(","))
                    .into(this)
            }
        findViewById<RecyclerView>(R.id.product_operate_buydemand_recycler)
            .run { layoutManager = LinearLayoutManager(activity) }
        mAdapter.bindToRecyclerView(findViewById(R.id.product_operate_buydemand_recycler))
        mAdapter.emptyView = EmptyView(activity).apply { setMsg(resources.getString(R.string.no_buy_demand)) }
        mAdapter.onItemChildClickListener = this@ProductSellActivity
        // Pull-to-refresh is turned off, so loading more pages from the footer is the only gesture
        // that fetches data.
        findViewById<SmartRefreshLayout>(R.id.swipeRefresh).run {
            setEnableRefresh(false)
            setOnLoadMoreListener { page.loadPage(false) }
        }
        // The first page is requested before the labels are filled; the response arrives later on
        // the main thread.
        page.loadPage(true)
        // The label, the membership check and the fragment's type argument below all branch on
        // whether stage is 1.
        findViewById<TextView>(R.id.product_operate_trans_tips1).text = if (protoInfo.stage != 1) "上架现货" else "上架官转"
        findViewById<TextView>(R.id.product_operate_fastsell_tips).text = "最高求购价：¥${protoInfo.maxSellPrice}"
        findViewById<TextView>(R.id.product_operate_trans_tips2).text = "最低售价：¥${protoInfo.minSellPrice}"
        findViewById<LinearLayout>(R.id.product_operate_fastsell_layout)
            .setOnClickListener {
                // Nothing happens when no demand rows have been loaded; this only checks the pages
                // fetched so far.
                if (mList.isEmpty()) { //无求购
                    return@setOnClickListener
                }
                // When stage is not 1, the cached UserInfo must exist and have a non-zero
                // superVip; otherwise a toast is shown and no fragment opens.
                if (protoInfo.stage != 1) {
                    val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                    if (userInfo == null || userInfo.superVip == 0) {
                        showToast("你还不是黑卡会员暂时无法出售现货")
                        return@setOnClickListener
                    }
                }
                ProtoSellFastFragment.newInstance(protoInfo)
                    .show(supportFragmentManager, ProtoSellFastFragment::class.simpleName)
            }
        findViewById<LinearLayout>(R.id.product_operate_trans_layout)
            .setOnClickListener {
                if (protoInfo.stage != 1) {
                    val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                    if (userInfo == null || userInfo.superVip == 0) {
                        showToast("你还不是黑卡会员暂时无法上架现货")
                        return@setOnClickListener
                    }
                }
                // Passes type 0 when stage is 1 and type 1 for any other stage.
                ProtoSellTransFragment.newInstance(protoInfo.id, if (protoInfo.stage == 1) 0 else 1)
                    .show(supportFragmentManager, ProtoSellTransFragment::class.simpleName)
            }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Guards against a position that holds no item or an item of another type before the cast
        // below.
        if (adapter.getItem(position) == null || adapter.getItem(position) !is BuyDemandDetail) {
            showToast(R.string.date_error)
            return
        }
        val item = adapter.getItem(position) as BuyDemandDetail
        when (view.id) {
            R.id.product_trans_item_button ->
                when (item.canSell) {
                    0 -> showToast(R.string.no_order_to_immediately)
                    2 -> // 下架
                        MenuDialog.Builder(activity)
                            .setList(mutableListOf(getString(R.string.update_price), getString(R.string.off_shelf)))
                            .setListener(object : MenuDialog.OnListener<Any> {
                                override fun onSelected(dialog: BaseDialog?, position: Int, data: Any?) {
                                    // The menu reports the chosen label text, so the choice is
                                    // found by comparing strings; any label other than update
                                    // price leads to the off-shelf confirmation.
                                    if (data == getString(R.string.update_price)) {
                                        ARouter.getInstance().build("/PAGE/prssoduct/buydemand/ready")
                                            .withString("KEY_ID", item.skuId)
                                            .withString("KEY_ATTACH", item.id)
                                            .withInt("KEY_TYPE", item.type)
                                            .navigation(activity, LoginNavigationCallbackImpl())
                                    } else {
                                        MessageDialog.Builder(activity)
                                            .setMessage("该求购正在上架状态\n是否下架？")
                                            .setListener(object : MessageDialog.OnListener {
                                                override fun onConfirm(dialog: BaseDialog?) {
                                                    repositoryManager.obtainRetrofitService(ProductService::class.java)
                                                        .buyDemandOrderGiveUp(item.id)
                                                        .flatMap { repositoryManager.obtainRetrofitService(ProductService::class.java).buyDemandOrder(item.id) }
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .map { it.result }
                                                        .compose<BuyDemandOrder>(RxLifecycleUtils.bindToLifecycle(this@ProductSellActivity))
                                                        .subscribe(object : ProgressSubscriber<BuyDemandOrder>(activity, errorHandler) {
                                                            override fun onNext(t: BuyDemandOrder) {
                                                                super.onNext(t)
                                                                // On success this opens the resulting order, shows a
                                                                // toast and reloads from the first page, so the
                                                                // changed demand is shown with its new state.
                                                                ARouter.getInstance().build("/PAGE/prssoduct/buydemand/order").withObject("KEY_OBJECT", t).navigation()
                                                                this@ProductSellActivity.showToast(R.string.off_shelf_success)
                                                                page.loadPage(true)
                                                            }
                                                        })
                                                }
                                            })
                                            .show()

                                    }
                                }
                            }).show()
                    1 -> //立即售出
                        repositoryManager.obtainRetrofitService(ProductService::class.java)
                            .productFastSellDetail(linkedMapOf("skuId" to item.skuId, "type" to item.type, "pId" to item.id))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.result }
                            .compose<ProtoFastSellDetail>(RxLifecycleUtils.bindToLifecycle(this))
                            .subscribe(object : ProgressSubscriber<ProtoFastSellDetail>(activity, errorHandler) {
                                override fun onNext(t: ProtoFastSellDetail) {
                                    super.onNext(t)
                                    ARouter.getInstance().build("/PAGE/prssoduct/sell/fast").withObject("KEY_OBJECT", t).navigation(activity, LoginNavigationCallbackImpl())
                                    // This activity closes half a second after navigating, posted
                                    // on the clicked view; the null check on activity skips the
                                    // finish if activity is null by then.
                                    view.postDelayed({ activity?.finish() }, 500)
                                }
                            })
                }
            // Tapping the avatar passes the demand's userId to PageUtils.roleJumpRouter.
            R.id.product_trans_item_avatar -> PageUtils.roleJumpRouter(activity, 0, item.userId, "")
        }
    }
}
