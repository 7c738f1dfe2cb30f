/*
 * Shows an order list with five tabs, each a BuyListFragment in a ViewPager bound to a
 * MagicIndicator strip. Every fragment receives the sell flag, and the pager opens on the position
 * tab. Both fields are filled from route extras by BuyHomeActivity$$ARouter$$Autowired. That
 * injection has to run before initData for the extras to take effect.
 */
package com.dralania.mokeng.module.buy

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.buy.fragment.BuyListFragment
import com.dralania.mokeng.widget.FontTextView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

@Route(path = "/PAGE/buy/home")
class BuyHomeActivity : MySupportActivity<IPresenter>() {

    /**
     * Fixed labels whose order matches the fragment list; their size also sets the offscreen page
     * limit.
     */
    private val title by lazy { arrayOf("全部", "待付款", "待发货", "待收货", "已完成") }
    /**
     * Passed as the second argument to every fragment; stays false when the route gives no
     * KEY_BOOLEAN.
     */
    @JvmField
    var sell = false

    /**
     * Tab selected after setup, from KEY_POSITION; 0 selects the first tab.
     */
    @JvmField
    var position = 0
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.order)
        findViewById<LinearLayout>(R.id.header_left).apply {
            setOnClickListener { finish() }
        }

        // The navigator@ label lets the nested adapter reach the navigator's resources instead of
        // the adapter's.
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = CommonNavigator(activity).apply navigator@{
            adjustMode = true
            adapter = object : CommonNavigatorAdapter() {

                override fun getCount() = title.size

                // Titles are drawn light gray and clip to black as the indicator passes over them.
                override fun getTitleView(context: Context, index: Int) = ClipPagerTitleView(context).apply {
                    setTextColor(this@navigator.resources.getColor(R.color.custom_gray_light))
                    clipColor = this@navigator.resources.getColor(R.color.custom_black)
                    text = title[index]
                    textSize = ArmsUtils.sp2px(context, 14f).toFloat()
                    setOnClickListener {
                        this@BuyHomeActivity.findViewById<ViewPager>(R.id.viewpager).currentItem = index
                    }
                }

                // The green pill is 34dp tall with a 1dp inset on each side: 32dp of line height,
                // and a 16dp radius that rounds its ends fully.
                override fun getIndicator(context: Context): IPagerIndicator {
                    val height = dp2px(34)
                    val offset = dp2px(1).toFloat()
                    return LinePagerIndicator(context).apply {
                        lineHeight = height - offset * 2
                        roundRadius = dp2px(16).toFloat()
                        yOffset = offset
                        xOffset = offset
                        setColors(this@navigator.resources.getColor(R.color.custom_green))
                    }
                }
            }
        }
        // With five tabs the limit is five, which keeps every page's fragment attached.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = title.size

        val fragments = ArrayList<Fragment>()
        fragments.add(BuyListFragment.newInstance(-1, sell))
        fragments.add(BuyListFragment.newInstance(0, sell))
        fragments.add(BuyListFragment.newInstance(1, sell))
        fragments.add(BuyListFragment.newInstance(2, sell))
        fragments.add(BuyListFragment.newInstance(3, sell))
        findViewById<ViewPager>(R.id.viewpager).adapter = SimplePagerAdapter(supportFragmentManager, fragments)
        ViewPagerHelper.bind(findViewById(R.id.magicIndicator), findViewById(R.id.viewpager))
        // Set last, after the adapter and the binding, so the indicator follows; ViewPager clamps
        // values outside 0..4 to the nearest tab.
        findViewById<ViewPager>(R.id.viewpager).currentItem = position
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.buy_activity_home

}
