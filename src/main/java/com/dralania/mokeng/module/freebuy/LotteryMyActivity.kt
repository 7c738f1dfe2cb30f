/*
 * Shows a free-lottery screen with a header that closes it or opens the rule page, and a pager of
 * LotteryListFragment pages under a tab strip. The injected type decides the layout. When it is 1,
 * two pages (arguments 0 and 1) are created and the strip is bound to the pager. For any other
 * value, only the page with argument 1 is created and the strip is hidden.
 */
package com.dralania.mokeng.module.freebuy

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import kotlinx.android.synthetic.main.mine_coupon_activity.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

@Route(path = "/PAGE/lottery/my")
class LotteryMyActivity : MySupportActivity<IPresenter>() {
    /**
     * Lazy, so getString runs on first use in initData, once the activity's resources exist,
     * rather than while the property is initialized at construction.
     */
    private val titles by lazy {
        arrayOf(getString(R.string.all_draws), getString(R.string.my_lottery))
    }

    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type: Int = 0

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.mine_coupon_activity

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.free_lottery)
        header_corner.text = getString(R.string.rule)
        header_right.setOnClickListener {
            ARouter.getInstance().build("/PAGE/base/web")
                .withString("KEY_URL", "https://lottery.example/agreements/freeLotteryAgreement.html")
                .navigation()
        }
        header_left.setOnClickListener { finish() }
        val magicIndicator = magicIndicator
        val commonNavigator = CommonNavigator(this).apply {
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int = titles.size

                // Each tab is built on demand for its index, and clicking it moves the pager to
                // that same index, so title order must match the fragment list order.
                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val clipPagerTitleView = ClipPagerTitleView(context)
                    clipPagerTitleView.setTextColor(resources.getColor(R.color.custom_gray_light))
                    clipPagerTitleView.setClipColor(resources.getColor(R.color.custom_black))
                    clipPagerTitleView.text = titles[index]
                    clipPagerTitleView.setTextSize(ArmsUtils.sp2px(context, 14f))
                    clipPagerTitleView.setOnClickListener {
                        viewpager.currentItem = index
                    }
                    return clipPagerTitleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    // The line is the 30dp bar minus a 2dp margin top and bottom, so 26dp tall,
                    // and is offset 2dp from the edges.
                    val height = UIUtil.dip2px(context, 30.0).toFloat()
                    val margin = UIUtil.dip2px(context, 2.0).toFloat()
                    val indicator = LinePagerIndicator(context)
                    indicator.setLineHeight(height - 2 * margin)
                    indicator.roundRadius = 4f
                    indicator.setYOffset(margin)
                    indicator.setXOffset(margin)
                    indicator.setColors(resources.getColor(R.color.custom_white))
                    return indicator
                }
            }
        }
        magicIndicator.navigator = commonNavigator
        viewpager.adapter = SimplePagerAdapter(
            supportFragmentManager,
            ArrayList<Fragment>().apply {
                // Only type 1 gets the extra first page
                if (type == 1) {
                    add(LotteryListFragment.newInstance(0))
                }
                add(LotteryListFragment.newInstance(1))
            }
        )
        // The strip's adapter counts both titles while the pager may hold one page, so it is bound
        // only in the two-page case and hidden otherwise.
        if (type == 1) {
            ViewPagerHelper.bind(magicIndicator, viewpager)
        } else {
            magicIndicator.visibility = View.GONE
        }
    }
}
