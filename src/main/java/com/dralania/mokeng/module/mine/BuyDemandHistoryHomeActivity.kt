/*
 * Shows two tabs, each hosting a BuyDemandHistoryFragment, switched through a pill-shaped
 * indicator that is bound to the ViewPager. initData sets the header and then builds the indicator
 * and pager.
 */
package com.dralania.mokeng.module.mine

import android.content.Context
import android.os.Bundle
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.product.fragment.BuyDemandHistoryFragment
import kotlinx.android.synthetic.main.mine_coupon_activity.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralania.mokeng.app.constant.Constants

@Route(path = Constants.PageRouter.BuyDemandHistory)
class BuyDemandHistoryHomeActivity : MySupportActivity<IPresenter>() {

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.mine_coupon_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.buy_demand)
        header_left.setOnClickListener { finish() }
        initIndicator()
    }

    private fun initIndicator() {
        magicIndicator.navigator = CommonNavigator(this).apply {
            // Adjust mode divides the navigator width evenly between the two titles instead of
            // sizing each tab to its text.
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount() = title.size

                override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                    return ClipPagerTitleView(context).apply {
                        // ClipPagerTitleView draws its text in this colour and redraws the part
                        // covered by the selection in the clip colour, so the text shifts from
                        // gray to black as a tab becomes selected.
                        setTextColor(resources.getColor(R.color.custom_gray_light))
                        setClipColor(resources.getColor(R.color.custom_black))
                        text = title[i]
                        // ClipPagerTitleView takes pixels here, hence the dp2px conversion.
                        textSize = dp2px(14).toFloat()
                        setOnClickListener { viewpager.currentItem = i }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    // Forms a pill inside the 30dp bar: 30 − 2×2 gives a 26dp-high line. yOffset
                    // lifts it 2dp from the bottom, xOffset insets each side by 2dp, and the 8dp
                    // radius rounds the corners.
                    val height = dp2px(30).toFloat()
                    val margin = dp2px(2).toFloat()
                    return LinePagerIndicator(context).apply {
                        lineHeight = height - margin * 2
                        roundRadius = dp2px(8).toFloat()
                        yOffset = margin
                        xOffset = margin
                        setColors(resources.getColor(R.color.custom_white))
                    }
                }
            }
        }
        viewpager.adapter =
            SimplePagerAdapter(
                supportFragmentManager,
                arrayListOf(BuyDemandHistoryFragment.newInstance(0),BuyDemandHistoryFragment.newInstance(1))
            )
        ViewPagerHelper.bind(magicIndicator, viewpager)
    }

    /**
     * The title count and order must match the two fragments above.
     */
    val title: Array<String> by lazy { arrayOf("求购中", "求购历史") }
}
