/*
 * Shows a backpack screen with two tabs, each holding a cabinet fragment, switched through a
 * MagicIndicator tab bar bound to a ViewPager. initData builds the tab titles and a rounded
 * indicator, installs the pages, and then opens the page given by the injected position. Each time
 * the screen resumes, redPoint fetches a count from the server and shows or hides a red dot on the
 * first tab by rebuilding the tab bar. An event-bus subscriber tagged "backpack" can switch the
 * visible tab from elsewhere.
 */
package com.dralania.mokeng.module.lucky

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.blindbox.BlindBoxCabinetFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.backpack_activity_home.*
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
import org.simple.eventbus.Subscriber

/**
 * 背包
 */
@Route(path = "/PAGE/product/bounty/backpack")
class BackPackActivity : MySupportActivity<IPresenter>() {
    /**
     * Its size sets both the tab count and the offscreen page limit, so it must stay in step with
     * the two fragments given to the pager.
     */
    private val titles by lazy {
        arrayOf("Wow赏",
                getString(R.string.reclaimed))
    }

    /**
     * Holds four entries, indexed 0 to 3, though only two tabs exist; getTitleView reads
     * titleList[index], and only index 0 is ever changed.
     */
    private val titleList by lazy {
        ArrayList<RedPoint>().apply {
            for (i in 0..3)
                add(RedPoint(i))
        }
    }

    // injected by BackPackActivity$$ARouter$$Autowired from the "KEY_POSITION" extra
    @JvmField var position = 0

    companion object {
        fun newInstance(): BackPackActivity {
            return BackPackActivity()
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.backpack_activity_home

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        header_title.text = "背包"
        with(magicIndicator) {
            // The navigator@ label lets the nested apply blocks reach the navigator's resources;
            // adjust mode spreads the titles across the full width.
            val commonNavigator = CommonNavigator(activity).apply navigator@{
                isAdjustMode = true
                adapter = object : CommonNavigatorAdapter() {
                    override fun getCount(): Int = titles.size
                    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                        val clipPagerTitleView = ClipPagerTitleView(context).apply {
                            setTextColor(this@navigator.resources.getColor(R.color.custom_gray_light))
                            setClipColor(this@navigator.resources.getColor(R.color.custom_black))
                            text = titles[index]
                            textSize = ArmsUtils.sp2px(context, 14f).toFloat()
                            // Only the pager changes here; ViewPagerHelper.bind then moves the
                            // indicator.
                            setOnClickListener { viewpager.currentItem = index }
                        }

                        with(BadgePagerTitleView(context)) {
                            setInnerPagerTitleView(clipPagerTitleView)
                            // The badge is not cleared when its tab is selected, so only redPoint
                            // can remove the dot.
                            setAutoCancelBadge(false)
                            // Title views are rebuilt on notifyDataSetChanged, so this check
                            // re-reads the latest flag each time.
                            if (titleList[index].isPoint == 1) {
                                badgeView = ArmsUtils.inflate(context, R.layout.simple_red_dot_badge_layout)
                                xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, dp2px(1))
                                yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, dp2px(1))
                            }
                            return this
                        }
                    }

                    override fun getIndicator(context: Context): IPagerIndicator {
                        val navigatorHeight = dp2px(34).toFloat()
                        val borderWidth = dp2px(1).toFloat()
                        // With a 34dp bar and a 1dp border, the pill is 32dp tall and is offset
                        // 1dp on both axes, leaving a 1dp margin inside the bar.
                        val lineHeight = navigatorHeight - 2 * borderWidth
                        return LinePagerIndicator(context).apply {
                            this.lineHeight = lineHeight
                            roundRadius = dp2px(16).toFloat()
                            yOffset = borderWidth
                            xOffset = borderWidth
                            setColors(this@navigator.resources.getColor(R.color.custom_green))
                        }
                    }
                }
            }
            navigator = commonNavigator
        }
        // Keeps every page alive, so switching tabs does not recreate the fragments.
        viewpager.offscreenPageLimit = titles.size
        with(viewpager) {
            // Page 0 gets newInstance(3) and page 1 gets newInstance(1), in the same order as
            // titles.
            adapter = SimplePagerAdapter(supportFragmentManager, arrayListOf<Fragment>(BlindBoxCabinetFragment.newInstance(3),
                    BlindBoxCabinetFragment.newInstance(1))
            )
        }
        // Binding happens after the adapter is set; ViewPager clamps a position outside 0..1 to
        // the nearest page.
        ViewPagerHelper.bind(magicIndicator, viewpager)
        viewpager.currentItem = position
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume updates the dot after the user returns from other screens.
        redPoint()
    }

    private fun redPoint() {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .giftFragmentCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //切换到主线程
                .map { it.result } //拿到对应type数量
                .compose(RxLifecycleUtils.bindToLifecycle<Int>(this))
                .subscribe(object : ErrorHandleSubscriber<Int>(errorHandler) {
                    // super is not called, so failures are only printed and the dot keeps its last
                    // state.
                    override fun onError(t: Throwable) {
                        t.printStackTrace()
                    }

                    override fun onNext(point: Int) {
                        // A count of 8 clears the dot, while 9 or more shows it, on the first tab
                        // only.
                        titleList[0].isPoint = if (point >= 9) 1 else 0
                        // Rebuilds every title view, which is how the changed flag reaches the
                        // badge.
                        magicIndicator.navigator.notifyDataSetChanged()
                    }
                })
    }

    @Subscriber(tag = "backpack")
    fun updatePosition(type: Int) {
        // A type of 0 selects page 1 and any other value selects page 0, with a scroll animation.
        viewpager.setCurrentItem(if (type == 0) 1 else 0, true)
    }
}
