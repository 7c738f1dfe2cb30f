/*
 * Shows one bounty product from the LuckDetail passed in under "KEY_OBJECT" and closes at once
 * without it. Its id drives the presenter's loads, and each result comes back through
 * updateDetail, which replaces mDetail and fills the header above the three-column SKU grid.
 * Actions that need an account read the cached UserInfo first and start login when it is absent.
 * Buying reloads the detail through onceMore, and gogo then runs jump with one entry. A
 * "TAG_Product_Delete" event carrying this detail's id closes the screen.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.WeiXinHelper
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.module.product.adapter.BountySku1Adapter
import com.dralania.mokeng.module.product.di.BountyMK1Contract
import com.dralania.mokeng.module.product.di.BountyMK1Presenter
import com.dralania.mokeng.module.product.di.DaggerBountyMK1Component
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog
import kotlinx.android.synthetic.main.bounty_activity_mk.*
import kotlinx.android.synthetic.main.bounty_activity_mk_header.view.*
import org.simple.eventbus.Subscriber
import javax.inject.Inject

@Route(path = "/PAGE/product/bounty/mokeng1")
class BountyMK1Activity : MySupportActivity<BountyMK1Presenter>(), BountyMK1Contract.View {

    /**
     * Null only before the first load; every updateDetail replaces it, so jump and the click
     * handlers always see the latest stock and like state.
     */
    @Autowired(name = "KEY_OBJECT")
    @JvmField
    var mDetail: LuckDetail? = null

    /**
     * Created on first use in initData, where it becomes the grid's header; updateDetail and
     * wantResult write into its views afterwards.
     */
    private val headerView by lazy { ArmsUtils.inflate(activity, R.layout.bounty_activity_mk_header) }

    @Inject
    lateinit var skuAdapter: BountySku1Adapter

    /**
     * skuAdapter is lateinit, so this injection must have run before initData touches it.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerBountyMK1Component //如找不到该类,请编译一下项目
            .builder()
            .view(this)
            .appComponent(appComponent)
            .build()
            .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (mDetail == null) {
            finish()
            return
        }

        // The presenter handles pull-to-refresh, and updateDetail ends the refresh animation when
        // new data arrives.
        swipeRefresh.setOnRefreshListener(mPresenter)

        bounty_sku_recycler.layoutManager = GridLayoutManager(activity, 3)
        // The header is added before binding, so the grid positions reported to the click listener
        // count it as well.
        skuAdapter.addHeaderView(headerView)
        skuAdapter.bindToRecyclerView(bounty_sku_recycler)
        // A tapped SKU opens the picture browser at its position in the loaded detail.
        skuAdapter.setOnItemClickListener { _, _, position -> mPresenter?.showBigImage(position) }

        // First load of the detail; later resumes reload it from onResume.
        mDetail?.let { mPresenter?.init(it.id!!) }
    }

    /**
     * True until the first onResume, which clears it so that initData's load is not repeated.
     */
    var first = true

    override fun onResume() {
        super.onResume()
        // initData already loaded the detail on first launch. Only later resumes load it again,
        // so mDetail holds the stock an order left.
        if (first) {
            first = false
            return
        }
        // This passes true as the second argument, unlike the first load in initData.
        mDetail?.let { mPresenter?.init(it.id!!, true) }
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.bounty_activity_mk

    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.bounty_chat -> {
                // A null cached UserInfo counts as logged out, and the same check guards buying,
                // liking and sharing.
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                } else {
                    WeiXinHelper.customerService(activity)
                }
            }
            R.id.bounty_bp -> ARouter.getInstance().build("/PAGE/product/bounty/backpack").navigation(activity, LoginNavigationCallbackImpl())
            R.id.btn_buy -> {
                // The detail is loaded again before buying, so the stock checked is the current
                // one; gogo continues once it has arrived.
                mDetail ?: return
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                mPresenter?.onceMore()
            }
            R.id.moli_header_tools1 -> ARouter.getInstance().build("/PAGE/mine/diamond").navigation(activity, LoginNavigationCallbackImpl())
            R.id.bounty_like -> {
                // A detail without an id cannot be liked; the presenter's answer arrives in
                // wantResult.
                val id = mDetail?.id ?: return
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                mPresenter?.addWant(id)
            }
            R.id.bounty_share -> {
                val detail = mDetail ?: return
                val userInfo = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (userInfo == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                mPresenter?.share(detail)
            }
            R.id.bounty_recharge -> ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
        }
    }

    /**
     * 参与
     */
    private fun jump(count: Int, detail: LuckDetail) {
        // Rejects a request for more entries than the remaining stock, and any request once stock
        // is zero.
        if (detail.totalStock < count || detail.totalStock <= 0) return
        // A ticket-bound item needs at least count tickets. If the user has fewer, a dialog shows
        // the count, and confirming opens the ticket product instead of the order page.
        if (!detail.ticketTemplateId.isNullOrBlank() && detail.isTicket() < count) {
            MessageDialog.Builder(activity)
                .setMessage(getString(R.string.lottery_times, detail.isTicket()))
                .setConfirm(R.string.see_see)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        PageUtils.productJumpCheck(activity, detail.ticketTemplateId)
                    }
                }).show()
        } else {
            // The order page gets the entry count, the detail itself, and type 1.
            ARouter.getInstance().build("/PAGE/product/bounty/order")
                .withInt("KEY_ATTACH", count)
                .withSerializable("KEY_OBJECT", detail)
                .withInt("KEY_TYPE", 1)
                .navigation(activity, LoginNavigationCallbackImpl())
        }
    }

    override fun gogo() {
        // Always one entry; if the stock reported by the reload is zero, jump does nothing.
        mDetail?.let { jump(1, it) }
    }

    /**
     * When fragment is true, only the status bar spacer and the cover are refreshed, and the rest
     * returns early.
     */
    override fun updateDetail(detail: LuckDetail, fragment: Boolean) {
        // The spacer view takes the status bar's height so the content starts below it.
        val layoutParams = view.layoutParams
        layoutParams.height = ImmersionBar.getStatusBarHeight(activity)
        view.layoutParams = layoutParams
        mDetail = detail
        swipeRefresh?.finishRefresh()
        GlideArms.with(activity).load(detail.coverPic).override(dp2px(260)).into(headerView.picture)

        if (fragment) return

        headerView.bounty_name.text = detail.name
        // isColl() == 1 means the user already wants this item; any other value shows the empty
        // icon.
        GlideArms.with(activity).load(if (detail.isColl() == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor).into(headerView.bounty_like)
        bounty_user_money.text = detail.userMoney.toString().removeZero()
        // Shows the price, then remaining and total stock; for example, totalStock 3 of
        // totalStockAll 10 ends the text with "3/10".
        btn_buy.text = "¥${detail.presentPrice.toString().removeZero()} ${getString(R.string.total_count)}${detail.totalStock}/${detail.totalStockAll}"

        (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?)?.apply {
            // The cached user's money is overwritten with the balance this detail reported, so
            // later reads of the cache agree with the screen.
            money = detail.userMoney
            cache.put(IntelligentCache.getKeyOfKeep("UserInfo"), this)
        }
    }

    override fun getSupportFragmentManage(): FragmentManager {
        return supportFragmentManager
    }

    override fun hideLoading(complete: Boolean) {
        swipeRefresh?.hideLoading(complete)
    }

    /**
     * A result of 1 shows the liked icon; mDetail is updated as well, so it agrees with the header
     * until the next load.
     */
    override fun wantResult(result: Int) {
        GlideArms.with(activity).load(if (result == 1) R.mipmap.ic_molishang_like_pre else R.mipmap.ic_molishang_like_nor).into(headerView.bounty_like)
        mDetail?.setColl(result)
    }

    override fun killMyself() {
        // Runs the contract's default killMyself before closing the activity.
        super<BountyMK1Contract.View>.killMyself()
        finish()
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    @Subscriber(tag = "TAG_Product_Delete")
    fun refreshEvent(id: String) {
        if (id == mDetail?.id) finish()
    }
}
