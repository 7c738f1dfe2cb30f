/*
 * Builds a trading home screen with four tabs (two TransSecondHandFragment pages of types 0 and 1,
 * BuyDemandFragment and AuctionListFragment) shown in a ViewPager, with a MagicIndicator
 * CommonNavigator as the tab strip. initData wires a sell button to a popup menu and a search bar
 * to the global search page, then builds the tabs through initIndicator. Several taps also send an
 * actionRecord request with an event name and an extra value on an IO thread. onResume refreshes a
 * month/day label. The title and mFragment lists are matched by index, so they must keep the same
 * length and order.
 */
package com.dralania.mokeng.module.trading

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.integration.cache.IntelligentCache
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.timeFormat
import com.dralania.mokeng.app.utils.ScaleTransitionPagerTitleView
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.auction.AuctionListFragment
import com.dralania.mokeng.module.newversion.fragment.BuyDemandFragment
import com.dralania.mokeng.module.newversion.fragment.TransSecondHandFragment
import com.dralania.mokeng.widget.popup.PopupBean
import com.dralania.mokeng.widget.popup.PopupSlideSmall
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.trans_secondhand_activity.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import razerdp.basepopup.BasePopupWindow
import java.util.Calendar

class TradingHomeFragment: MySupportFragment<IPresenter>() {

    /**
     * Lazy because getString needs the fragment attached to a context. Position n here labels page
     * n of mFragment.
     */
    val title by lazy {
        mutableListOf<String>().apply {
            add(getString(R.string.transfer))
            add(getString(R.string.secondhand))
            add(getString(R.string.buy_demand))
            add(getString(R.string.auction))
        }
    }

    /**
     * The fragments are created when this fragment is constructed and kept for its lifetime, and
     * the pager adapter and offscreenPageLimit both read this list.
     */
    private val mFragment = mutableListOf<Fragment>().apply {
        add(TransSecondHandFragment.newInstance(0))
        add(TransSecondHandFragment.newInstance(1))
        add(BuyDemandFragment.newInstance())
        add(AuctionListFragment.newInstance())
    }

    companion object {
        fun newInstance() = TradingHomeFragment()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.trans_secondhand_activity, container, false)

    /**
     * Uses synthetic view accessors from trans_secondhand_activity, so it depends on initView
     * having inflated that layout first.
     */
    override fun initData(savedInstanceState: Bundle?) {
        sell.setOnClickListener {
            // A new popup and item list are built on every tap of sell.
            val small = PopupSlideSmall(context)
            val lists = mutableListOf<PopupBean>()
            lists.add(PopupBean(getString(R.string.sale), R.mipmap.ic_release_sale))
            lists.add(PopupBean(getString(R.string.buy_demand), R.mipmap.ic_release_request))
            lists.add(PopupBean(getString(R.string.auction_publish), R.mipmap.ic_release_auction))
            small.setData(lists)
            // i is the tapped row, in the order the rows were added: 0 sale, 1 buy demand, 2
            // auction publish.
            small.setListener(BaseQuickAdapter.OnItemClickListener { _, _, i ->
                small.dismiss()
                // Not logged in: record the login source and go to login
                if(cache.get(IntelligentCache.getKeyOfKeep("UserInfo")) as UserInfo? == null) {
                    // The request's result is not used and login starts right away without waiting
                    // for it.
                    repositoryManager.obtainRetrofitService(CommonService::class.java).actionRecord(mutableMapOf<String, Any>().apply {
                        put("event", "login_source_event")
                        put("extra", 1)
                    }).subscribeOn(Schedulers.io()).subscribe()
                    LoginNavigationCallbackImpl.login()
                } else {
                    // Rows 0 and 1 open the same pick page, told apart by KEY_TYPE: sale passes 0
                    // and buy demand passes 1. Row 2 opens the auction creation page.
                    when (i) {
                        0, 1 -> {
                            ARouter.getInstance().build("/PAGE/product/pick").withInt("KEY_TYPE", i)
                                .navigation(activity, LoginNavigationCallbackImpl())
                        }
                        2 -> ARouter.getInstance().build("/PAGE/auction/new1")
                            .navigation(activity, LoginNavigationCallbackImpl())
                    }
                    // Of the logged-in choices, only sale is recorded.
                    if(i == 0) {
                        repositoryManager.obtainRetrofitService(CommonService::class.java).actionRecord(mutableMapOf<String, Any>().apply {
                            put("event", "sale_click")
                            put("extra", 2)
                        }).subscribeOn(Schedulers.io()).subscribe()
                    }
                }
            })
            // The popup is placed relative to the sell button, opening below it.
            small.setPopupGravityMode(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
            small.setPopupGravity(Gravity.BOTTOM)
            small.showPopupWindow(sell)
        }
        initIndicator()
        // The search hint is replaced only when a saved string exists. Otherwise the layout's own
        // text stays.
        DataHelper.getStringSF(activity, "SP_Search_Tips")?.run {
            search_text.text = this
        }
        search_layout.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/search/global").navigation()
            // Empty success and error handlers mean the result and any failure are ignored, and
            // navigation has already started.
            repositoryManager.obtainRetrofitService(CommonService::class.java).actionRecord(mutableMapOf<String, Any>().apply {
                put("event", "search_page")
                put("extra", 0)
            }).subscribeOn(Schedulers.io()).subscribe({}, {})
        }
    }

    /**
     * Recomputed on every resume, so the label matches the current date when the screen comes
     * back. Calendar.MONTH counts from 0, so March gives 2 + 1 = 3 before timeFormat.
     */
    override fun onResume() {
        super.onResume()
        val calendar  = Calendar.getInstance()
        val month =  calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        calendar_month.text = "${timeFormat(month)}/"
        calendar_day.text = timeFormat(day).toString()
    }

    private fun initIndicator() {
        val navigator = CommonNavigator(activity)
        // With adjust mode off, titles keep their own widths instead of sharing the strip's width
        // equally.
        navigator.isAdjustMode = false
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return title.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val pagerTitleView = ScaleTransitionPagerTitleView(context)
                // Normal and selected colours are the same, so colour never marks the current tab.
                // The indicator line does.
                pagerTitleView.normalColor = navigator.resources.getColor(R.color.custom_black)
                pagerTitleView.selectedColor = navigator.resources.getColor(R.color.custom_black)
                pagerTitleView.text = title[index]
                pagerTitleView.setPadding(0, 0, 0, 0)
                pagerTitleView.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                pagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                // Tapping a title moves the pager to the page at the same index.
                pagerTitleView.setOnClickListener {
                    viewpager.currentItem = index
                }
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 12dp lineWidth, whatever the title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                // The two interpolators move the line's leading and trailing ends at different
                // rates while swiping.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.yOffset = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.setColors(Color.parseColor("#DD1A1A"))
                return indicator
            }
        }
        magicIndicator.navigator = navigator
        // The limit equals the page count, 4, so every page stays alive off-screen instead of
        // being rebuilt on swipes.
        viewpager.offscreenPageLimit = mFragment.size
        viewpager.adapter = SimplePagerAdapter(childFragmentManager, mFragment)
        // Links pager scrolling and selection to the indicator. The navigator and adapter above
        // must be set before this call.
        ViewPagerHelper.bind(magicIndicator, viewpager)
    }
}
