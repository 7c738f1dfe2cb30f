/*
 * Runs a business order screen whose five tabs each hold a BuyListFragment in a ViewPager, with a
 * MagicIndicator tab strip bound to the pager. initData sets up the header and then builds the
 * strip and pager once. Each onResume fetches red-point flags from UserService.redPoint(2) and
 * writes them into titleList by tab index. It then asks the navigator to rebuild its titles, so
 * getTitleView reads the new flags and adds or leaves out each badge dot. titleList is the only
 * state shared between the network callback and the adapter.
 */
package com.dralania.mokeng.module.buy

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.buy.fragment.BuyListFragment
import com.dralania.mokeng.widget.FontTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import net.lucode.hackware.magicindicator.MagicIndicator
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

@Route(path = "/PAGE/business/home")
class BusinessHomeActivity : MySupportActivity<IPresenter>() {
    /**
     * Tab labels in the same order as the fragments added in initIndicator; their count (five) is
     * what getCount reports.
     */
    private val title by lazy { arrayOf(getString(R.string.all), getString(R.string.wait_pay), getString(R.string.to_be_supplemented), getString(R.string.to_be_received), getString(R.string.to_be_evaluated)) }
    /**
     * One RedPoint per tab, built from its index, so titleList[i] holds the badge flag for tab i;
     * buyRedPoint overwrites isPoint.
     */
    private val titleList by lazy {
        val list = ArrayList<RedPoint>()
        for (i in 0..4) {
            list.add(RedPoint(i))
        }
        list
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.buy_activity_home

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.business_center)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.header_image).background = resources.getDrawable(R.mipmap.ic_search_black)
        // Opens the order search route with KEY_BOOLEAN false and KEY_TYPE true, passing
        // LoginNavigationCallbackImpl as the navigation callback.
        findViewById<LinearLayout>(R.id.header_right).setOnClickListener { ARouter.getInstance().build("/PAGE/order/search").withBoolean("KEY_BOOLEAN", false).withBoolean("KEY_TYPE", true).navigation(activity, LoginNavigationCallbackImpl()) }

        // The navigator set on magicIndicator here is the one buyRedPoint later refreshes.
        initIndicator()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the badge flags are fetched again each time the screen comes
        // back to the foreground.
        buyRedPoint()
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(this).apply { adjustMode = true }
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount() = title.size

            // Called for each tab when the navigator builds its titles, including after
            // notifyDataSetChanged, so the badge check below sees the latest titleList values.
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                simplePagerTitleView.setTextColor(commonNavigator.resources.getColor(R.color.custom_black))
                simplePagerTitleView.clipColor = commonNavigator.resources.getColor(R.color.custom_black)
                simplePagerTitleView.text = title[index]
                // Converts 14dp to pixels with the display metrics, since textSize here takes a
                // pixel value.
                simplePagerTitleView.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.toFloat(), commonNavigator.resources.displayMetrics)
                simplePagerTitleView.setOnClickListener { findViewById<ViewPager>(R.id.viewpager).currentItem = index }

                val badgePagerTitleView = BadgePagerTitleView(context)
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                // Turned off so selecting a tab does not remove its dot; only a new isPoint value
                // changes it.
                badgePagerTitleView.isAutoCancelBadge = false

                // A dot is added only when isPoint is exactly 1; any other value leaves the title
                // without a badge.
                if (titleList[index].isPoint == 1) {
                    badgePagerTitleView.badgeView = ArmsUtils.inflate(context, R.layout.simple_red_dot_badge_layout)
                    // Places the dot 1dp from the content's right edge and 1dp from its top.
                    badgePagerTitleView.xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, dp2px(1))
                    badgePagerTitleView.yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, dp2px(1))
                }

                return badgePagerTitleView
            }

            // The rounded pill is 32dp tall minus a 2dp inset on each side: 28dp, or 56px at
            // density 2.
            override fun getIndicator(context: Context?): IPagerIndicator {
                val height = dp2px(32)
                val offset = dp2px(2).toFloat()
                return LinePagerIndicator(context).apply {
                    this.lineHeight = height - offset * 2
                    this.roundRadius = dp2px(6).toFloat()
                    this.yOffset = offset
                    this.xOffset = offset
                    setColors(commonNavigator.resources.getColor(R.color.custom_white))
                }
            }
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        val viewpager = findViewById<ViewPager>(R.id.viewpager)
        // A limit of 5 covers the other four pages, so each tab's fragment stays attached once
        // created.
        viewpager.offscreenPageLimit = 5

        val fragments = ArrayList<Fragment>()
        // First arguments -1, 0, 1, 2, 3 line up with the five labels in title; all five get true
        // as the second argument.
        fragments.add(BuyListFragment.newInstance(-1, true))
        fragments.add(BuyListFragment.newInstance(0, true))
        fragments.add(BuyListFragment.newInstance(1, true))
        fragments.add(BuyListFragment.newInstance(2, true))
        fragments.add(BuyListFragment.newInstance(3, true))
        viewpager.adapter = SimplePagerAdapter(supportFragmentManager, fragments)
        // Binding after the adapter is set lets page swipes move the indicator, while title clicks
        // set currentItem directly.
        ViewPagerHelper.bind(findViewById(R.id.magicIndicator), viewpager)
    }

    private fun buyRedPoint() {
        repositoryManager.obtainRetrofitService(UserService::class.java)
                .redPoint(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .compose(RxLifecycleUtils.bindToLifecycle<List<RedPoint>>(this))
                .subscribe(object : ErrorHandleSubscriber<List<RedPoint>>(errorHandler) {
                    // Each entry's type is used as a tab index. Types of 5 or more are skipped,
                    // and tabs missing from the list keep their previous flag.
                    override fun onNext(list: List<RedPoint>) {
                        for (i in list) {
                            if (i.type < titleList.size)
                                titleList[i.type].isPoint = i.isPoint
                        }
                        // Rebuilds the title views so getTitleView re-reads isPoint for every tab.
                        findViewById<MagicIndicator>(R.id.magicIndicator).navigator.notifyDataSetChanged()
                    }

                    // Failures are only printed, so the dots stay as they were.
                    override fun onError(t: Throwable) {
                        t.printStackTrace()
                    }
                })
    }
}
