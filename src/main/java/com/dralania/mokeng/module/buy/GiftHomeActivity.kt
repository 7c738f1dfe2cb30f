/*
 * Builds a two-tab gift-record screen: a header with a back button, a MagicIndicator tab strip and
 * a ViewPager holding two GiftListFragment pages. The titles array sets the tab count, and the
 * fragment list is built in the same order, so tab i shows page i. Taps on a tab move the pager,
 * and ViewPagerHelper.bind makes the indicator follow the pager when the user swipes.
 */
package com.dralania.mokeng.module.buy

import android.content.Context
import android.os.Bundle
import android.view.View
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
import com.dralania.mokeng.module.buy.fragment.GiftListFragment
import com.dralania.mokeng.widget.FontTextView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

@Route(path = "/PAGE/mine/gift")
class GiftHomeActivity : MySupportActivity<IPresenter>() {

    /**
     * Order matters: index 0 pairs with GiftListFragment.newInstance(1) and index 1 with
     * newInstance(2).
     */
    private val titles by lazy {
        arrayOf("我的赠送", "我的获赠")
    }

    override fun initData(savedInstanceState: Bundle?) {

        val titleView = findViewById<FontTextView>(R.id.header_title)
        titleView.text = "赠送记录"

        // The header's left area closes this screen.
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        val commonNavigator = CommonNavigator(activity)
        // Adjust mode spreads the title views evenly across the indicator's width instead of
        // letting them scroll.
        commonNavigator.isAdjustMode = true
        val navigator = commonNavigator
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                // ClipPagerTitleView draws the text gray and repaints in black the part that the
                // moving indicator covers.
                simplePagerTitleView.setTextColor(navigator.resources.getColor(R.color.custom_gray_light))
                simplePagerTitleView.setClipColor(navigator.resources.getColor(R.color.custom_black))
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = ArmsUtils.sp2px(context, 14F).toFloat()

                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The tab index is captured from getTitleView, so tapping the second tab
                        // sets currentItem to 1.
                        val viewPager = findViewById<ViewPager>(R.id.viewpager)
                        viewPager.currentItem = index
                    }

                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // Rounded indicator filling the tab height, inset by the margin on every side
                val height: Int = dp2px(34)
                val margin: Float = dp2px(1).toFloat()
                val linePagerIndicator = LinePagerIndicator(context)
                // With 34dp height and a 1dp margin, the line is 32dp tall and offset 1dp from the
                // bottom and sides, so it looks like a rounded pill.
                linePagerIndicator.lineHeight = height - 2 * margin
                linePagerIndicator.roundRadius = dp2px(16).toFloat()
                linePagerIndicator.yOffset = margin
                linePagerIndicator.xOffset = margin
                linePagerIndicator.setColors(navigator.resources.getColor(R.color.custom_green))
                return linePagerIndicator
            }

        }
        magicIndicator.setNavigator(navigator)


        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        // The limit equals the number of tabs (2), so the page that is not shown is still kept
        // alive when the user switches tabs.
        viewPager.offscreenPageLimit = titles.size
        viewPager.adapter = SimplePagerAdapter(supportFragmentManager,
            ArrayList<Fragment>().apply {
                add(GiftListFragment.newInstance(1))
                add(GiftListFragment.newInstance(2))
            }
        )

        // This runs after both the navigator and the pager adapter are set. Pager scroll and
        // selection events then drive the indicator.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewpager))
    }

    /**
     * Returns the layout that holds the header_title, header_left, magicIndicator and viewpager
     * views that initData looks up.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.buy_activity_home
    }
}
