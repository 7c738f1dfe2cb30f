/*
 * Hosts the blind-box cabinet screen at the route "/PAGE/blindBox/cabinet": six tabs in a
 * ViewPager, driven by a MagicIndicator title strip. initData sets the header once and builds the
 * strip and pager, opening on the page given by the injected position. titleList holds one red-dot
 * flag per tab, and getTitleView reads it whenever the strip draws its titles. On every resume,
 * redPoint fetches a count from the server, updates the first tab's flag and tells the navigator
 * to redraw, which rebuilds the titles with or without the dot.
 */
package com.dralania.mokeng.module.blindbox

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.blindbox.card.CabinetCardFragment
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

/**
 * 类描述：盲盒柜
 */
@Route(path = "/PAGE/blindBox/cabinet")
class BlindBoxCabinetActivity : MySupportActivity<IPresenter>() {

    /**
     * Index i names pager page i, so this order must match the fragment list in initIndicator.
     * title.size also sets the tab count and the offscreen page limit.
     */
    private val title by lazy {
        arrayOf(getString(R.string.fragment),getString(R.string.moc_lottery),"卡册",getString(R.string.blind_box), getString(R.string.first_lottery), getString(R.string.reclaimed))
    }
    /**
     * Six flags, indices 0..5, one per tab; getTitleView indexes this list by tab, so it needs at
     * least as many entries as title.
     */
    val titleList by lazy {
        arrayListOf<RedPoint>().apply {
            for (i in 0..5) {
                add(RedPoint(i))
            }
        }
    }
    @JvmField
    @Autowired(name = "KEY_POSITION")
    var position = 0

    /**
     * Reuses a layout that must provide the header views, magicIndicator and viewpager looked up
     * below.
     */
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.mine_coupon_activity

    override fun initData(savedInstanceState: Bundle?) {
        val headerTitle = findViewById<FontTextView>(R.id.header_title)
        headerTitle.text = getString(R.string.blindbox_cabinet)
        val headerCorner = findViewById<TextView>(R.id.header_corner)
        headerCorner.text = getString(R.string.my_order)

        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        // Opens the order list with KEY_TYPE -1, behind the login navigation callback.
        findViewById<LinearLayout>(R.id.header_right).setOnClickListener { ARouter.getInstance().build("/PAGE/buy/home").withInt("KEY_TYPE",-1).navigation(activity,LoginNavigationCallbackImpl()) }

        initIndicator()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the first tab's dot is refreshed when the user comes back to
        // this screen.
        redPoint()
    }

    private fun initIndicator() {
        val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        val viewpager = findViewById<ViewPager>(R.id.viewpager)
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the six titles evenly across the strip's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = title.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = ClipPagerTitleView(context)
                commonPagerTitleView.textColor = commonNavigator.resources.getColor(R.color.custom_gray_light)
                commonPagerTitleView.setClipColor(commonNavigator.resources.getColor(R.color.custom_black))
                commonPagerTitleView.text = title[index]
                commonPagerTitleView.textSize = ArmsUtils.sp2px(context, 14f).toFloat()
                commonPagerTitleView.setOnClickListener { viewpager.currentItem = index }

                val badgePagerTitleView = BadgePagerTitleView(context)
                badgePagerTitleView.innerPagerTitleView = commonPagerTitleView
                // Keeps the dot when its tab is selected, so it only goes away when the flag is
                // cleared and the titles are rebuilt.
                badgePagerTitleView.isAutoCancelBadge = false
                //显示红点。
                if (titleList[index].IsPoint == 1) {
                    val badgeView = ArmsUtils.inflate(context, R.layout.simple_red_dot_badge_layout)
                    badgePagerTitleView.setBadgeView(badgeView)
                    // Pins the dot 1dp from the right and top edges of the title content.
                    badgePagerTitleView.xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, dp2px(1))
                    badgePagerTitleView.yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, dp2px(1))
                }
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicatorHeight = dp2px(30).toFloat()
                val indicatorPadding = dp2px(2).toFloat()
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = indicatorHeight - 2 * indicatorPadding
                indicator.roundRadius = dp2px(8).toFloat()
                indicator.yOffset = indicatorPadding
                indicator.xOffset = indicatorPadding
                indicator.setColors(commonNavigator.resources.getColor(R.color.custom_white))
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator

        // A limit equal to the page count keeps all six fragments alive, so switching tabs does
        // not recreate them.
        viewpager.offscreenPageLimit = title.size
        viewpager.adapter = SimplePagerAdapter(supportFragmentManager, arrayListOf<Fragment>().apply {
            add(BlindBoxCabinetFragment.newInstance(3))
            add(BlindBoxCabinetFragment.newInstance(5))
            // The card-album page sits at index 2, matching the third title "卡册"; the other pages
            // differ only by the int they are given.
            add(CabinetCardFragment.newInstance())
            add(BlindBoxCabinetFragment.newInstance(0))
            add(BlindBoxCabinetFragment.newInstance(2))
            add(BlindBoxCabinetFragment.newInstance(1))
        })
        // Links the pager and the strip, so swipes move the indicator and title clicks move the
        // pager.
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // ViewPager clamps an out-of-range position into 0..count-1, so a bad extra still opens a
        // valid page.
        viewpager.currentItem = position
    }

    private fun redPoint() {
        // The request runs on the io scheduler and its result is handled on the main thread.
        // bindToLifecycle stops delivery once the activity's lifecycle ends.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .giftFragmentCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { t -> t.result }
            .compose(RxLifecycleUtils.bindToLifecycle<Int>(this))
            .subscribe(object : ErrorHandleSubscriber<Int>(errorHandler) {
                override fun onNext(point: Int) {
                    // Only the first tab reacts: a count of 9 or more shows its dot (for example 9
                    // → 1), and anything lower (for example 8 → 0) clears it.
                    titleList[0].IsPoint = if (point >= 9) 1 else 0
                    // Forces getTitleView to run again for every tab, which is where the badge is
                    // added or left out.
                    findViewById<MagicIndicator>(R.id.magicIndicator).navigator.notifyDataSetChanged()
                }

                // A failed request is only printed, so the dot keeps whatever state it had before.
                override fun onError(t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

}
