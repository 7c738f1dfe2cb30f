/*
 * Shows a header and three tabs above a ViewPager. A CommonNavigator builds one clipped title per
 * entry in `titles` and one rounded line indicator. Clicking a title moves the pager, and
 * `ViewPagerHelper.bind` keeps the indicator in step when the pager is swiped. Titles and
 * fragments are matched by index, so both lists must keep the same order and length.
 */
package com.dralania.mokeng.module.mine

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.mine.fragment.MineReserveAllFragment
import com.dralania.mokeng.module.product.fragment.ReserveInProgressFragment
import com.dralania.mokeng.module.product.fragment.ReserveListFragment
import com.dralania.mokeng.widget.FontTextView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

/**我的预约列表
 */
@Route(path = Constants.PageRouter.Mine_Reserve)
class MineReserveActivity : MySupportActivity<IPresenter>() {
    /**
     * Three labels; index i names the fragment at index i of `fragmentList` in `initIndicator`.
     */
    private val titles by lazy {
        arrayOf("申请中", getString(R.string.win_the_lottery), getString(R.string.reserve_record))
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        // The reused layout must provide `header_title`, `header_left`, `magicIndicator` and
        // `viewpager`.
        return R.layout.mine_coupon_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.my_reserve)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        initIndicator()
    }


    private fun initIndicator() {
        val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        val navigator = CommonNavigator(this)
        // In adjust mode the titles share the navigator's width instead of scrolling.
        navigator.adjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            // Title text is drawn in the light gray colour and repainted in black where the
            // indicator passes, and clicking a title selects the page at the same index.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.textColor = navigator.resources.getColor(R.color.custom_gray_light)
                clipPagerTitleView.clipColor = navigator.resources.getColor(R.color.custom_black)
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.textSize = dp2px(14).toFloat()
                clipPagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.viewpager).currentItem = index
                }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // Example at a density where `dp2px(30)` is 90 and `dp2px(2)` is 6: line height is
                // 90 - 12 = 78 and both offsets are 6, so the pill sits inset by 6 px inside a 90
                // px band.
                val lineHeight = dp2px(30)
                val padding = dp2px(2)
                val float = padding.toFloat()
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = lineHeight - 2 * float
                indicator.roundRadius = dp2px(8).toFloat()
                indicator.yOffset = float
                indicator.xOffset = float
                indicator.setColors(navigator.resources.getColor(R.color.custom_white))
                return indicator
            }
        }
        magicIndicator.navigator = navigator
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        // The order here must match `titles`: in-progress first, then the list fragment, then the
        // all-records fragment.
        val fragmentList = ArrayList<Fragment>().apply {
            add(ReserveInProgressFragment.newInstance())
            add(ReserveListFragment.newInstance())
            add(MineReserveAllFragment.newInstance())
        }
        viewPager.adapter = SimplePagerAdapter(supportFragmentManager, fragmentList)
        // A limit of 3 is at least pages minus one, so all three fragments stay alive while
        // switching tabs.
        viewPager.offscreenPageLimit = titles.size
        // Binding forwards the pager's scroll and selection events to the indicator so the
        // highlight tracks swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }
}
