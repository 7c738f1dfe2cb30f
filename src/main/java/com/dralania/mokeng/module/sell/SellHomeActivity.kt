/*
 * Shows the seller's order screen as a five-tab pager, where each tab holds a SellListFragment
 * filtered by a status code and can carry a red-dot badge. initData sets up the header, calls
 * initIndicator to build the tab strip and pager, then jumps to the page for the routed type. On
 * every onResume, sellRedPoint fetches badge flags, writes them into titleList and asks the
 * navigator to rebuild its titles. title, titleList and the fragment list share one index order.
 */
package com.dralania.mokeng.module.sell

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.buy_activity_home.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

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

@Route(path = "/PAGE/sell/home")
class SellHomeActivity : MySupportActivity<IPresenter>() {

    /**
     * Filled from the "KEY_TYPE" intent extra by the route injector; when the extra is absent it
     * stays 0, which opens page 1.
     */
    @JvmField
    @Autowired(name = "KEY_TYPE")
    var type: Int = 0

    /**
     * Tab labels; their order must match the fragments built in initIndicator and the entries of
     * titleList.
     */
    private val title: Array<String> by lazy { arrayOf(getString(R.string.all),
        getString(R.string.wait_pay),
        getString(R.string.wait_delivery),
        getString(R.string.to_be_received),
        getString(R.string.to_be_evaluated)) }
    /**
     * One badge state per tab, created as RedPoint(0) to RedPoint(4); sellRedPoint mutates these
     * entries in place.
     */
    private val titleList: List<RedPoint> by lazy {
        val list = mutableListOf<RedPoint>()
        (0..4).forEach { list.add(RedPoint(it)) }
        list
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.buy_activity_home

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.i_sold)
        header_left.setOnClickListener { finish() }
        header_image.background = resources.getDrawable(R.mipmap.ic_search_black)
        header_right.setOnClickListener {
            ARouter.getInstance().build("/PAGE/order/search").withBoolean("KEY_BOOLEAN", true)
                .navigation(activity, LoginNavigationCallbackImpl())
        }

        // initIndicator must run before currentItem is set, since the pager has no adapter until
        // then.
        initIndicator()
        // Page 0 is "all", so status type n sits at page n + 1
        viewpager.currentItem = type + 1
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so the badges refresh when the user comes
        // back from another screen.
        sellRedPoint()
    }

    private fun initIndicator() {
        val navigator = CommonNavigator(this)
        navigator.adjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return title.size
            }

            // Called per index on setup and again after notifyDataSetChanged, so the badge check
            // below reads the latest titleList flag.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context).apply {
                    textColor = navigator.resources.getColor(R.color.custom_black)
                    clipColor = navigator.resources.getColor(R.color.custom_black)
                    text = title[index]
                    textSize = ArmsUtils.sp2px(context, 14f).toFloat()
                    setOnClickListener { viewpager!!.currentItem = index }
                }
                val badgePagerTitleView = BadgePagerTitleView(context).apply {
                    innerPagerTitleView = simplePagerTitleView
                    // The badge stays visible after its tab is selected and goes away only when a
                    // later fetch clears the flag.
                    isAutoCancelBadge = false
                    // Only a flag of exactly 1 adds the dot; any other value leaves the title
                    // without a badge.
                    if (titleList[index].isPoint == 1) {
                        badgeView = ArmsUtils.inflate(context, R.layout.simple_red_dot_badge_layout)
                        xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, 1.dp2px())
                        yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, 1.dp2px())
                    }
                }
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // With a 32dp strip and a 2dp border, the line is 32 - 2*2 = 28dp high and offset
                // 2dp on both axes, giving a rounded white block inset within the strip.
                val navigatorHeight = 32.dp2px()
                val borderWidth = 2.dp2px().toFloat()
                val lineHeight = navigatorHeight - 2 * borderWidth
                val linePagerIndicator = LinePagerIndicator(context).apply {
                    setLineHeight(lineHeight)
                    setRoundRadius(6.dp2px().toFloat())
                    yOffset = borderWidth
                    xOffset = borderWidth
                    setColors(navigator.resources.getColor(R.color.custom_white))
                }
                return linePagerIndicator
            }
        }
        magicIndicator.navigator = navigator

        // A limit of 5 keeps the other pages of the five attached, so switching tabs does not
        // recreate the list fragments.
        viewpager.offscreenPageLimit = 5
        val fragments = mutableListOf<Fragment>()
        // Page 0 lists all orders with -1, and pages 1 to 4 pass status codes 0 to 3, matching the
        // title order.
        fragments.add(SellListFragment.newInstance(-1))
        fragments.add(SellListFragment.newInstance(0))
        fragments.add(SellListFragment.newInstance(1))
        fragments.add(SellListFragment.newInstance(2))
        fragments.add(SellListFragment.newInstance(3))
        viewpager.adapter = SimplePagerAdapter(supportFragmentManager, fragments)

        ViewPagerHelper.bind(magicIndicator, viewpager)
    }

    private fun sellRedPoint() {
        // Requests badge flags with argument 1 on the io scheduler and delivers the result on the
        // main thread for the view updates below.
        repositoryManager.obtainRetrofitService(UserService::class.java).redPoint(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<RedPoint>>(errorHandler) {
                override fun onNext(points: List<RedPoint>) {
                    // Each point's type picks the tab to update; types at or beyond the tab count
                    // are ignored.
                    points.forEach { if (it.type < titleList.size) titleList[it.type].isPoint = it.isPoint }
                    magicIndicator.navigator.notifyDataSetChanged()
                }
                // Errors are only printed, so the tabs keep their previous badge flags.
                override fun onError(t: Throwable) { t.printStackTrace() }
            })
    }
}
