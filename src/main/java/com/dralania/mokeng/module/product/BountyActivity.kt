/*
 * Shows one bounty product passed in as a LuckDetail and lets the user share it, mark it as
 * wanted, chat with its owner, view its picture, try it once and buy 1, 3, 10 or all of the
 * remaining stock. Dagger injects the presenter and both list adapters. initData closes the screen
 * when no detail was passed. onResume asks the presenter to load the detail by id each time the
 * screen is shown. The presenter answers through updateDetail, which redraws every view, copies
 * the returned balance into the cached UserInfo and replaces mDetail, so later clicks act on the
 * fresh copy.
 */
package com.dralania.mokeng.module.product

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.di.component.AppComponent
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.integration.cache.IntelligentCache
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.hideLoading
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.product.adapter.BountyLeftAdapter
import com.dralania.mokeng.module.product.adapter.BountyRightAdapter
import com.dralania.mokeng.module.product.di.BountyContract
import com.dralania.mokeng.module.product.di.BountyPresenter
import com.dralania.mokeng.module.product.di.DaggerBountyComponent
import com.dralania.mokeng.widget.photobrowser.SkuBrowserActivity
import com.zbc.mwkdialog.MessageDialog
import com.zbc.mwkdialog.base.BaseDialog

import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.bounty_activity.*

import org.simple.eventbus.Subscriber
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.Product_Bounty)
class BountyActivity : MySupportActivity<BountyPresenter>(), BountyContract.View {

    @Inject lateinit var leftAdapter: BountyLeftAdapter
    @Inject lateinit var rightAdapter: BountyRightAdapter
    /**
     * True while the tips text is expanded; flipped in onClick before the expand or collapse
     * animation runs.
     */
    var show = false
    var first = true
    /**
     * Filled from the "KEY_OBJECT" route extra; it must be non-null for the screen to stay open,
     * and updateDetail replaces it with each reload.
     */
    @JvmField @Autowired(name = "KEY_OBJECT") var mDetail: LuckDetail? = null

    /**
     * The injected adapters are lateinit and are used in initData, so this injection has to run
     * before initData.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        super.setupActivityComponent(appComponent)
        DaggerBountyComponent.builder()
                .view(this)
                .appComponent(appComponent)
                .build()
                .inject(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no detail there is no id to load, so the activity finishes at once; `return
        // finish()` just returns Unit.
        if (mDetail == null) {
            return finish()
        }
        // Pull-to-refresh and load-more callbacks both go to the presenter.
        swipeRefresh.setOnRefreshLoadMoreListener(mPresenter)
        bounty_left_recycler.layoutManager = LinearLayoutManager(activity)
        leftAdapter.bindToRecyclerView(bounty_left_recycler)
        // Left list item clicks are handled by the presenter, not by this activity.
        leftAdapter.onItemClickListener = mPresenter
        bounty_right_recycler.layoutManager = LinearLayoutManager(activity)
        rightAdapter.bindToRecyclerView(bounty_right_recycler)
        // The right list shows this placeholder layout whenever it has no items.
        rightAdapter.setEmptyView(View.inflate(activity,R.layout.bounty_item_right_empty,null))
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .transparentNavigationBar()
                .init()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, for example after coming back from the order page, so stock and
        // balance stay current; `id!!` throws if the detail has no id.
        mDetail?.let { mPresenter?.init(it.id!!) }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.header_left -> finish()
            R.id.bounty_share -> mDetail?.let {
                // A UserInfo under the keep key counts as being logged in; without it the login
                // flow starts and the return leaves onClick.
                if ((cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?) == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                mPresenter?.share(it)
            }
            R.id.bounty_like -> mDetail?.id?.let {
                mPresenter?.addWant(it)
            }
            R.id.bounty_chat -> mDetail?.let {
                val user = cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?
                if (user == null) {
                    LoginNavigationCallbackImpl.login()
                    return
                }
                // Tapping chat on your own product does nothing, because the owner id equals the
                // cached user id.
                if (user.id == it.userId) return
                // The product card uses the first SKU's picture, so skuList must hold at least one
                // LuckType or this cast and index fail.
                PageUtils.jumpChat(
                    activity,
                    it.userId,
                    it.userName,
                    ConversationProduct(
                        it.id,
                        it.name,
                        it.presentPrice,
                        (it.skuList[0] as LuckType).skuPicture,
                        6)
                )
            }
            R.id.bounty_cabinet -> ARouter.getInstance().build("/PAGE/blindBox/cabinet").withInt(
                "KEY_POSITION", 4).navigation(
                activity, LoginNavigationCallbackImpl())
            R.id.bounty_buy_one -> mDetail?.let { jump(1,it) }
            R.id.bounty_buy_three -> mDetail?.let { jump(3,it) }
            R.id.bounty_buy_ten -> mDetail?.let { jump(10,it) }
            // "Buy all" passes the whole remaining stock as the count; with zero stock jump
            // returns without doing anything.
            R.id.bounty_buy_all -> mDetail?.let { jump(it.totalStock,it) }
            R.id.bounty_picture -> mDetail?.let { detail ->
                val list = arrayListOf<LocalMedia>()
                LocalMedia().apply {
                    path = (detail.skuList[0] as LuckType).skuPicture
                    fileName = (detail.skuList[0] as LuckType).skuProperties
                    // A path ending in "gif" in any case gets the image/gif mime type; all other
                    // paths keep the default.
                    if ((detail.skuList[0] as LuckType).skuPicture!!.endsWith(
                            "gif",ignoreCase = true)) mimeType = "image/gif"
                }.let { list.add(it) }
                SkuBrowserActivity.start(activity,list,0)
            }
            R.id.bounty_try -> mDetail?.id?.let {
                mPresenter?.tryOnceTime(it)
            }
            R.id.bounty_show_type -> {
                show = !show
                // Expand or collapse the tips text between 6 lines and its full line count
                ValueAnimator().apply {
                    duration = 500
                    // Example: with 14 laid-out lines, expanding animates maxLines from 6 to 14
                    // over 500 ms, and collapsing animates it from 14 back to 6.
                    setIntValues(
                        if (show) 6 else bounty_tips.lineCount,
                        if (show) bounty_tips.lineCount else 6 )
                }.apply {
                    addUpdateListener { bounty_tips.maxLines = it.animatedValue as Int }
                }.apply {
                    addListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animator: Animator) {}

                        override fun onAnimationCancel(animator: Animator) {}

                        override fun onAnimationStart(animator: Animator) {}

                        override fun onAnimationEnd(animator: Animator) {
                            // The arrow turns 180 degrees only when the text ended expanded beyond
                            // 6 lines.
                            bounty_show_type.rotation = if (bounty_tips.maxLines > 6) 180f else 0f
                        }
                    })
                }.apply { start() }
            }
            R.id.bounty_recharge -> {
                ARouter.getInstance().build("/PAGE/base/recharge").navigation(activity, LoginNavigationCallbackImpl())
            }
        }
    }

    /**
     * 参与
     */
    private fun jump(attach: Int, detail: LuckDetail) {
        // Rejects counts above the remaining stock and any request when stock is zero; for
        // example, with stock 7 the ten-pack is refused but three is allowed.
        if (detail.totalStock < attach || detail.totalStock <= 0) return
        // A product with a ticket template needs isTicket() to be at least the count. Otherwise a
        // dialog shows that number, and confirming goes to productJumpCheck with the template id
        // instead of the order page.
        if(!detail.ticketTemplateId.isNullOrBlank() && detail.isTicket() < attach){
            MessageDialog.Builder(activity)
                .setMessage(getString(R.string.lottery_times, detail.isTicket()))
                .setConfirm(R.string.see_see)
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog) {
                        PageUtils.productJumpCheck(activity,detail.ticketTemplateId)
                    }
                })
                .show()
        }else{
            // Opens the order page with the count under "KEY_ATTACH" and the whole detail under
            // "KEY_OBJECT", using LoginNavigationCallbackImpl as the navigation callback.
            ARouter.getInstance().build("/PAGE/product/bounty/order").withInt("KEY_ATTACH",attach)
                .withSerializable("KEY_OBJECT",detail).navigation(activity,LoginNavigationCallbackImpl())
        }
    }

    override fun updateDetail(detail: LuckDetail) {
        mDetail = detail
        swipeRefresh?.finishRefresh()
        GlideArms.with(activity).load((detail.skuList[0] as LuckType).skuPicture)
                .into(bounty_picture)
        bounty_name.text = detail.name
        bounty_properties.text = (detail.skuList[0] as LuckType).skuProperties
        // The price is turned to text by toString and then passed through removeZero.
        bounty_money.text = detail.presentPrice.toString().removeZero()
        bounty_like.isSelected = detail.isColl() == 1
        // Reads as the total_count label followed by remaining/total, for example 30/100.
        bounty_progress_text.text = getString(R.string.total_count) + detail.totalStock.toString() + "/" + detail.totalStockAll.toString()
        bounty_buy_all_count.text = "x${detail.totalStock}"
        bounty_user_money.text = String.format(Locale.getDefault(),"%.2f",detail.userMoney)
        // Integer percent of stock remaining: 30 of 100 gives 30, and 1 of 3 gives 33.
        // totalStockAll must not be zero, because integer division by zero throws.
        bounty_progress_view.setProgress(detail.totalStock * 100 / detail.totalStockAll)
        // Each buy button uses the "nor" image when stock covers its count: one and all need 1,
        // three needs 3 and ten needs 10. These are the same limits jump checks.
        bounty_buy_all_image.setImageResource(if (detail.totalStock > 0) R.mipmap.img_all_pay_nor else R.mipmap.img_all_pay_ena)
        bounty_buy_ten_image.setImageResource(if (detail.totalStock >= 10) R.mipmap.img_ten_pay_nor else R.mipmap.img_ten_pay_ena)
        bounty_buy_three_image.setImageResource(if (detail.totalStock >= 3) R.mipmap.img_three_pay_nor else R.mipmap.img_three_pay_ena)
        bounty_buy_one_image.setImageResource(if (detail.totalStock > 0) R.mipmap.img_one_pay_nor else R.mipmap.img_one_pay_ena)
        (cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo?)?.apply {
            money = detail.userMoney
            cache.put(IntelligentCache.getKeyOfKeep("UserInfo"),this)
        }
        // subTitle and description are joined. The first subTitle.length characters are made bold,
        // 60 px and blue, so the subtitle stands out as a heading inside the tips text.
        SpannableString(detail.subTitle + detail.description).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, detail.subTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(60), 0, detail.subTitle.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#0D84FE")), 0, detail.subTitle.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.apply { bounty_tips.text = this }
    }

    override fun getSupportFragmentManage(): FragmentManager = supportFragmentManager

    override fun hideLoading(complete: Boolean) {
        swipeRefresh?.hideLoading(complete)
    }

    /**
     * A result of 1 means wanted, matching the isColl() == 1 test in updateDetail; it is also
     * stored on mDetail.
     */
    override fun wantResult(result: Int) {
        bounty_like.isSelected = result == 1
        mDetail?.setColl(result)
    }

    override fun killMyself() {
        // Runs the interface's default killMyself first, then finishes the activity.
        super<BountyContract.View>.killMyself()
        finish()
    }

    override fun showMessage(message: String) {
        showToast(this, message)
    }

    /**
     * Delete events for any product arrive here, but only a matching id closes this screen.
     */
    @Subscriber(tag = "TAG_Product_Delete")
    fun refreshEvent(id: String) {
        if (id == mDetail?.id) finish()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.bounty_activity
    }

}
