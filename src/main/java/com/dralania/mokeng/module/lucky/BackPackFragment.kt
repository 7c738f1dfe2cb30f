/*
 * Shows a backpack screen with three tabs, each a BlindBoxCabinetFragment, switched through a
 * MagicIndicator tab bar bound to a ViewPager. initData builds the tab bar from title and
 * titleList, fills the pager, binds the two and jumps to position, which ARouter injection sets
 * from the arguments. Each onResume asks the server for a count and flags the first tab's red dot
 * when it is 9 or more, then rebuilds the tab titles. An event tagged "backpack" moves the pager
 * between the first two pages.
 */
package com.dralania.mokeng.module.lucky

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.RedPoint
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.blindbox.BlindBoxCabinetFragment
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
import org.simple.eventbus.Subscriber

/**
 * 背包
 */
class BackPackFragment : MySupportFragment<IPresenter>() {

    /**
     * Starting page index, read once at the end of initData; ViewPager clamps values outside 0..2
     * to the nearest page.
     */
    @Autowired(name = "KEY_POSITION")
    @JvmField
    var position: Int = 0

    /**
     * Tab labels; their count sets both the tab bar's size and the pager's offscreen limit, and
     * title[i] labels page i built in initData.
     */
    val title: Array<String> by lazy {
        arrayOf("Wow赏", "元宝拼团", getString(R.string.reclaimed))
    }

    /**
     * Red-dot flags indexed by tab; four entries exist for three tabs, so titleList[index] in
     * getTitleView always has an entry, and only entry 0 is changed in the shown code.
     */
    val titleList: MutableList<RedPoint> by lazy {
        mutableListOf<RedPoint>().apply {
            (0..3).forEach { add(RedPoint(it)) }
        }
    }

    companion object {
        fun newInstance() = BackPackFragment()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.backpack_fragment_home, container, false)
    }

    /**
     * Both adapters must be set before ViewPagerHelper.bind, and position is applied last so the
     * indicator follows the jump.
     */
    override fun initData(savedInstanceState: Bundle?) {
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).run {
            val navigator = CommonNavigator(mContext).apply navigatorScope@{
                adjustMode = true //铺满
                adapter = object : CommonNavigatorAdapter() {
                    override fun getCount(): Int = title.size

                    // Called for each tab whenever the navigator rebuilds, so a flag changed in
                    // titleList shows after notifyDataSetChanged.
                    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                        return BadgePagerTitleView(context).apply {
                            innerPagerTitleView = ClipPagerTitleView(context).apply {
                                // Gray is the base text colour; the black clip colour is painted
                                // over the part of the title that the selected page scrolls onto.
                                setTextColor(this@navigatorScope.resources.getColor(R.color.custom_gray_light))
                                clipColor = (this@navigatorScope.resources.getColor(R.color.custom_black))
                                text = title[index]
                                textSize = ArmsUtils.sp2px(context, 14f).toFloat()
                                // A tab click only moves the pager; the indicator then follows
                                // through the binding made below.
                                setOnClickListener { view ->
                                    requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = index
                                }
                            }
                            // The badge stays when its tab is selected and only goes when the flag
                            // changes and the titles are rebuilt.
                            isAutoCancelBadge = false
                            if (titleList[index].isPoint == 1) {
                                //显示小红点
                                badgeView = ArmsUtils.inflate(context, R.layout.simple_red_dot_badge_layout)
                                // Places the dot 1dp in from the right and top edges of the title
                                // text.
                                xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, dp2px(1))
                                yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, dp2px(1))
                            }
                        }
                    }

                    override fun getIndicator(context: Context): IPagerIndicator {

                        // The line leaves a y gap above and below inside the h height: if dp2px
                        // gives 102 and 3, lineHeight is 102 - 2*3 = 96.
                        val h = dp2px(34)
                        val y = dp2px(1).toFloat()

                        return LinePagerIndicator(context).apply {
                            lineHeight = h - 2 * y
                            // A 16dp radius on a line about 32dp tall gives it fully rounded ends.
                            roundRadius = dp2px(16).toFloat()
                            yOffset = y
                            xOffset = y
                            setColors(this@navigatorScope.resources.getColor(R.color.custom_green))
                        }
                    }
                }
            }
            this.navigator = navigator
        }

        requireView().findViewById<ViewPager>(R.id.viewpager).run {
            // With the limit equal to the page count, every cabinet page stays alive while tabs
            // are switched.
            offscreenPageLimit = title.size//緩存幾个
            // Page order must stay in step with title, since page i is shown under title[i].
            adapter = SimplePagerAdapter(childFragmentManager, mutableListOf(BlindBoxCabinetFragment.newInstance(3), BlindBoxCabinetFragment.newInstance(5), BlindBoxCabinetFragment.newInstance(1)))
        }
        // Links page scroll and selection events to the tab bar, so swipes and tab clicks stay in
        // sync.
        ViewPagerHelper.bind(
                requireView().findViewById<MagicIndicator>(R.id.magicIndicator),
                requireView().findViewById<ViewPager>(R.id.viewpager))

        requireView().findViewById<ViewPager>(R.id.viewpager).run {
            currentItem = position
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume lets the dot update after the user returns from another
        // screen.
        redPoint()
    }

    private fun redPoint() {
        // The request runs on an io thread, the result is unwrapped on the main thread, and the
        // subscription is tied to this fragment's lifecycle through RxLifecycleUtils.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .giftFragmentCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t -> t.result }
                .compose(RxLifecycleUtils.bindToLifecycle<Int>(this as Lifecycleable))
                .subscribe(object : ErrorHandleSubscriber<Int>(errorHandler) {
                    override fun onNext(point: Int) {
                        // A count of 9 or more shows the dot, 8 or less hides it; the rebuild
                        // below redraws every tab title.
                        titleList[0].setIsPoint(if (point >= 9) 1 else 0)
                        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator.notifyDataSetChanged()
                    }

                    // Replaces the ErrorHandleSubscriber handling, so a failure is only printed
                    // and the dot keeps its last state.
                    override fun onError(t: Throwable) {
                        t.printStackTrace()
                    }
                })
    }

    /**
     * A key of 0 selects the second page (元宝拼团) and any other key the first, with a scroll
     * animation.
     */
    @Subscriber(tag = "backpack")
    fun updatePosition(key: Int) {
        requireView().findViewById<ViewPager>(R.id.viewpager).run {
            setCurrentItem(if (key == 0) 1 else 0, true)
        }
    }

}
