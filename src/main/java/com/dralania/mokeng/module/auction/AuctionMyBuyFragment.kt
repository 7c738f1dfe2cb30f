/*
 * Shows the buyer's auctions as four swipeable pages under a tab strip, with one AuctionMyFragment
 * per status tab. initData builds a MagicIndicator navigator whose title views and pill indicator
 * come from the adapter below. It then fills the ViewPager with child pages and binds the two so
 * taps and swipes stay in sync. Tab count, page count and offscreen limit all read title.size.
 */
package com.dralania.mokeng.module.auction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.util.TypedValue
import androidx.fragment.app.Fragment
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.auction.fragment.AuctionMyFragment
import kotlinx.android.synthetic.main.auction_fragment_my.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

class AuctionMyBuyFragment : MySupportFragment<IPresenter>() {
    /**
     * Plain field that callers set on the instance before initData runs to pick the opening tab,
     * since newInstance takes no arguments.
     */
    @JvmField
    var defaultPosition: Int = 0
    /**
     * Lazy because getString needs an attached fragment; first read is in initData. Entry order is
     * the tab order and the index each page receives.
     */
    val title by lazy {
        mutableListOf(
            getString(R.string.waiting_auction_start),
            getString(R.string.biding),
            getString(R.string.over),
            getString(R.string.auction_won)
        )
    }
    /**
     * Badge state looked up by tab index in getTitleView; each RedPoint is built from its index
     * alone.
     */
    val titleList by lazy {
        val list = arrayListOf<RedPoint>()
        for (i in 0..title.size) {
            list.add(RedPoint(i))
        }
        list
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.auction_fragment_my, container, false)

    override fun initData(savedInstanceState: Bundle?) {

        val navigator = CommonNavigator(mContext)
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = title.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context).apply {
                    // Text and clip colors are the same black, so a title keeps its color as the
                    // white pill slides under it.
                    textColor = navigator.resources.getColor(R.color.custom_black)
                    clipColor = navigator.resources.getColor(R.color.custom_black)
                    text = title[index]
                    textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, navigator.resources.displayMetrics)
                    // Tapping a title moves the pager; ViewPagerHelper.bind carries the pager
                    // position back to the indicator.
                    setOnClickListener {
                        viewpager.currentItem = index
                    }
                }
                return BadgePagerTitleView(context).apply {
                    innerPagerTitleView = simplePagerTitleView
                    // Keeps the red dot visible after its tab is selected.
                    isAutoCancelBadge = false
                    if (titleList[index].isPoint == 1) {//设置红点
                        badgeView = ArmsUtils.inflate(context, R.layout.simple_red_dot_badge_layout)
                        xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, 1.dp2px())
                        yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, 1.dp2px())
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val borderWidth = 2.dp2px().toFloat()
                return LinePagerIndicator(context).apply {
                    // The pill is inset by borderWidth on each side: if dp2px scales by 3,
                    // borderWidth is 6, lineHeight is 96 - 12 = 84 and both offsets are 6.
                    lineHeight = 32.dp2px() - borderWidth * 2
                    roundRadius = 6.dp2px().toFloat()
                    yOffset = borderWidth
                    xOffset = borderWidth
                    setColors(navigator.resources.getColor(R.color.custom_white))
                }
            }
        }
        magicIndicator.navigator = navigator

        // With 4 tabs, a limit of 4 keeps every page alive, so switching tabs never recreates a
        // child list.
        viewpager.offscreenPageLimit = title.size
        viewpager.adapter = SimplePagerAdapter(childFragmentManager, ArrayList<Fragment>().apply {
            for (i in title.indices) {
                // The first argument is 0 here and 1 in the sell screen; the second is the tab
                // index in title order.
                add(AuctionMyFragment.newInstance(0, i))
            }
        })
        ViewPagerHelper.bind(magicIndicator, viewpager)

        // Set after the adapter is attached so the pager has pages to move to; ViewPager clamps an
        // out-of-range value to the first or last page.
        viewpager.currentItem = defaultPosition
    }

    companion object {
        fun newInstance() =
            AuctionMyBuyFragment()
    }
}
