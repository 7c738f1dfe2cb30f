/*
 * Hosts two tabbed pages of the user's auctions: the ones the user takes part in and the ones the
 * user started. initData builds a MagicIndicator CommonNavigator whose adapter draws one
 * clickable, optionally badged title per entry in title. It then fills the ViewPager with the two
 * fragments in the same order and binds the indicator to the pager, so swipes and taps stay in
 * sync. Whether a tab shows a red dot comes from the lazily built titleList, which is first read
 * while the title views are created.
 */
package com.dralania.mokeng.module.auction

import android.content.Context
import android.os.Bundle
import android.util.TypedValue

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter

import kotlinx.android.synthetic.main.auction_activity_my.*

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

/**
 * 我的拍卖MyActivity
 */
@Route(path = "/PAGE/auction/my")
class AuctionMyActivity : MySupportActivity<IPresenter>() {
    /**
     * Tab labels. The fragment list below must follow the same order, because a tab index is used
     * directly as the pager page.
     */
    private val title: Array<String> by lazy {
        arrayOf(
            getString(R.string.i_participated),
            getString(R.string.i_initiated)
        )
    }
    @Autowired(name = "KEY_POSITION")
    @JvmField
    var defaultPosition = 0
    override fun initView(savedInstanceState: Bundle?) = R.layout.auction_activity_my

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        with(magicIndicator) {
            val commonNavigator = CommonNavigator(this@AuctionMyActivity)
            // Adjust mode spreads the two titles evenly across the indicator's width.
            commonNavigator.isAdjustMode = true
            commonNavigator.adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return title.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val clipPagerTitleView = ClipPagerTitleView(context)
                    // Text and clip colours are the same, so a title keeps the same colour while
                    // the indicator slides under it.
                    clipPagerTitleView.textColor = commonNavigator.resources.getColor(R.color.custom_black)
                    clipPagerTitleView.clipColor = commonNavigator.resources.getColor(R.color.custom_black)
                    clipPagerTitleView.text = title[index]
                    // Converts 14dp to pixels for the current display density.
                    clipPagerTitleView.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f,
                        commonNavigator.resources.displayMetrics)
                    clipPagerTitleView.setOnClickListener {
                        viewpager.currentItem = index
                    }
                    val badgePagerTitleView = BadgePagerTitleView(context)
                    badgePagerTitleView.innerPagerTitleView = clipPagerTitleView
                    // Keeps the red dot visible after its tab is selected, rather than clearing it
                    // on selection.
                    badgePagerTitleView.isAutoCancelBadge = false
                    // titleList is indexed by tab position. It holds title.size + 1 entries, so
                    // index 0 or 1 is always in range.
                    if (titleList[index].isPoint == 1) {
                        badgePagerTitleView.badgeView = ArmsUtils.inflate(context, R.layout.simple_red_dot_badge_layout)
                        // Places the dot 1dp right of and 1dp above the title text's bounds.
                        badgePagerTitleView.setXBadgeRule(BadgeRule(BadgeAnchor.CONTENT_RIGHT, dp2px(1)))
                        badgePagerTitleView.setYBadgeRule(BadgeRule(BadgeAnchor.CONTENT_TOP, dp2px(1)))
                    }
                    return badgePagerTitleView
                }


                override fun getIndicator(context: Context): IPagerIndicator {
                    val lineHeight = dp2px(32)
                    val fl = dp2px(2).toFloat()

                    val indicator = LinePagerIndicator(context)

                    // With dp2px(2) = 6px at 3x density, the line is 96 - 12 = 84px tall and inset
                    // 6px on every side by the offsets below, giving a white pill behind the
                    // selected title.
                    indicator.lineHeight = lineHeight - 2 * fl
                    indicator.roundRadius = dp2px(6).toFloat()
                    indicator.yOffset = fl
                    indicator.xOffset = fl
                    indicator.setColors(commonNavigator.resources.getColor(R.color.custom_white))
                    return indicator
                }

            }
            magicIndicator.navigator = commonNavigator

            // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
            // fragment.
            viewpager.offscreenPageLimit = title.size
            val fragments = arrayListOf<Fragment>().apply {
                // KEY_POSITION picks the tab of the auctions the user bids in (1 while one is running)
                add(AuctionMyBuyFragment.newInstance().apply { defaultPosition = this@AuctionMyActivity.defaultPosition })
                add(AuctionMySellFragment.newInstance())
            }
            viewpager.adapter = SimplePagerAdapter(supportFragmentManager, fragments)
            // Links pager scroll and selection events to the indicator. Clicks go the other way
            // through viewpager.currentItem set in getTitleView.
            ViewPagerHelper.bind(magicIndicator, viewpager)
        }


    }

    internal val titleList: List<RedPoint> by lazy {
        arrayListOf<RedPoint>().apply {
            // The range is inclusive, so the two titles give RedPoint(0), RedPoint(1) and
            // RedPoint(2). Only the first two are read, through the tab index.
            for (i in 0..title.size) {
                add(RedPoint(i))
            }
        }
    }

}
