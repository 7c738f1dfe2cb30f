/*
 * Builds the home screen: a row of tab titles bound to a ViewPager whose pages are created from
 * the home-framework response. initData sets up the tab navigator, the pager and its adapter over
 * the shared mFragment list, registers for network changes and wires the search box. The framework
 * is then loaded after a one-second delay, on resume when isDataLoaded is set, or on a WIFI/GPRS
 * change, each time only while mFragment is still empty. getFramework refills title, special and
 * mFragment in place and then notifies the adapter and navigator, so those lists must stay the
 * same length and order. Event-bus subscribers jump to a tab by id, open an image preview, or
 * refresh the visible page.
 */
package com.dralania.mokeng.module.main

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.DataHelper
import com.jess.arms.utils.RxLifecycleUtils
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.HomeData
import com.dralania.mokeng.app.data.entity.InteractionInfo
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.newversion.TabInfo
import com.dralania.mokeng.app.event.StoreRefreshEvent
import com.dralania.mokeng.app.timeFormat
import com.dralania.mokeng.app.utils.ScaleTransitionPagerTitleView
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.app.utils.network.NetWorkMonitor
import com.dralania.mokeng.app.utils.network.NetWorkMonitorManager
import com.dralania.mokeng.app.utils.network.NetWorkState
import com.dralania.mokeng.module.newversion.ProtoListFragment
import com.dralania.mokeng.module.web.WebFragment
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.dralania.video.Jzvd

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import me.jessyan.rxerrorhandler.handler.RetryWithDelay

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.simple.eventbus.Subscriber

class MainFragment : MySupportFragment<IPresenter>() {

    /**
     * One title per page, read by index in the navigator adapter, so it must line up with
     * mFragment.
     */
    val title = mutableListOf<String>()
    /**
     * Page indexes whose home entry has type 1; getTabColor reads it to pick the blue title
     * colour.
     */
    private val special = mutableListOf<Int>()

    /**
     * 首页数据
     */
    private var mHomeData: List<HomeData>? = null

    /**
     * Created in initData; getFramework dereferences it with !!, so initData must run before any
     * load completes.
     */
    private var mSimplePagerAdapter: SimplePagerAdapter? = null

    /**
     * The same list instance is handed to SimplePagerAdapter, so getFramework edits it in place;
     * its emptiness is the signal that the framework still needs loading.
     */
    private val mFragment = mutableListOf<Fragment>()

    /**
     * Updated on every page selection.
     */
    private var currentPagePosition = 0

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.isAdjustMode = false

        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return title.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context).apply {
                    // Normal and selected colours are the same, so selection never changes a
                    // title's colour; the colour depends only on whether the index is in special.
                    normalColor = resources.getColor(getTabColor(index))
                    selectedColor = resources.getColor(getTabColor(index))
                    text = title[index]
                    setPadding(0, 0, 0, 0)
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)

                    // A title tap only moves the pager; the ViewPagerHelper binding then moves the
                    // indicator.
                    setOnClickListener {
                        requireView().findViewById<ViewPager>(R.id.viewpager).apply {
                            currentItem = index
                        }
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context).apply {
                    // MODE_EXACTLY draws the line at the fixed 12dp lineWidth, whatever the
                    // title's width.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                    lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
                    roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    yOffset = UIUtil.dip2px(context, 4.0).toFloat()
                    setColors(Color.parseColor("#DD1A1A"))
                }
                return indicator
            }

        }
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        // Forwards the pager's scroll and selection callbacks to the indicator so both stay in
        // step.
        ViewPagerHelper.bind(requireView().findViewById(R.id.magicIndicator), requireView().findViewById(R.id.viewpager))
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                Jzvd.goOnPlayOnPause()
                currentPagePosition = position
            }
        })
        // The adapter keeps a reference to mFragment; pages appear only after getFramework fills
        // it and calls notifyDataSetChanged.
        mSimplePagerAdapter = SimplePagerAdapter(childFragmentManager, mFragment)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = mSimplePagerAdapter

        // 注册监听
        NetWorkMonitorManager.getInstance().register(this)

        //初始化搜索框提示
        val searchTips = DataHelper.getStringSF(activity, "SP_Search_Tips")
        // With no stored tip, the search text keeps whatever the layout sets.
        if (searchTips != null) {
            requireView().findViewById<TextView>(R.id.search_text).apply {
                text = searchTips
            }
        }
        //搜索跳转
        requireView().findViewById<LinearLayout>(R.id.search_layout).apply {
            setOnClickListener {
                // Opens global search, then sends a search_page action record with extra 2 on the
                // io scheduler without observing the result.
                ARouter.getInstance().build("/PAGE/base/search/global").navigation()
                repositoryManager.obtainRetrofitService(CommonService::class.java)
                        .actionRecord(mutableMapOf("event" to "search_page", "extra" to 2))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
            }
        }

        //初始化首页框架
        requireView().findViewById<LinearLayout>(R.id.search_layout).postDelayed({
            // Runs 1000 ms later; the emptiness check skips the call if onResume or a network
            // change already built the pages.
            if (mFragment.isEmpty()) {
                getFramework()
            }
        }, 1000)
    }

    override fun onResume() {
        super.onResume()
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so March comes back as 2 and is shown as 3.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)
        requireView().findViewById<FontTextView>(R.id.calendar_month).apply {
            text = "${timeFormat(month)}/"
        }
        requireView().findViewById<FontTextView>(R.id.calendar_day).apply {
            text = timeFormat(day).toString()
        }
        // Retries the load on each resume while the base-class flag is set and no pages exist yet.
        if (isDataLoaded && mFragment.isEmpty()) {
            getFramework()
        }
    }

    /**
     * 获取首页框架
     */
    private fun getFramework() {
        // Without a repository manager nothing is requested, and a later resume or network change
        // can try again.
        if (repositoryManager == null) return
        repositoryManager.obtainRetrofitService(CommonService::class.java)
                .initHome()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWithDelay(5, 2))// 失败后重试
                .map { reqData ->
                    reqData.result
                }
                .map {
                    // Clearing only on a non-empty result means an empty response leaves the
                    // existing pages and titles untouched.
                    if (it.isNotEmpty()) {
                        mFragment.clear()
                        title.clear()
                        special.clear()
                    }
                    it.forEachIndexed { index, homeData ->
                        title.add(homeData.name)
                        // Page type chooses the fragment. For types [3, 1, 4], this gives a
                        // ProtoListFragment, a WebFragment with 1 added to special, and a
                        // LuckFragment.
                        when (homeData.type) {
                            2 -> mFragment.add(WebFragment.newInstance(homeData.content))
                            1 -> {
                                special.add(index)
                                mFragment.add(WebFragment.newInstance(homeData.content))
                            }
                            4 -> mFragment.add(LuckFragment.newInstance())
                            else -> {
                                mFragment.add(ProtoListFragment.newInstance(homeData.floorList, homeData.id, homeData.name))
                            }
                        }
                    }
                    it
                }
                .compose(RxLifecycleUtils.bindToLifecycle<List<HomeData>>(this as Lifecycleable))
                .subscribe(object : ErrorHandleSubscriber<List<HomeData>>(errorHandler) {
                    override fun onNext(t: List<HomeData>) {
                        mHomeData = t
                        // The pager adapter is notified first, then the navigator, so getCount
                        // picks up the new title size.
                        mSimplePagerAdapter!!.notifyDataSetChanged()
                        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).apply {
                            navigator.notifyDataSetChanged()
                        }
                        requireView().findViewById<ViewPager>(R.id.viewpager).apply {
                            // Keeps every page alive off-screen, so switching tabs does not
                            // recreate them.
                            offscreenPageLimit = mFragment.size
                        }
                    }
                })
    }

    /**
     * 切换网络的监听
     */
    @NetWorkMonitor(monitorFilter = [NetWorkState.WIFI, NetWorkState.GPRS])
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        // view is null outside the view lifecycle, so the load runs only while the pager exists
        // and no pages are built.
        if (mFragment.isEmpty() && view?.findViewById<ViewPager>(R.id.viewpager) != null) {
            getFramework()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销监听
        NetWorkMonitorManager.getInstance().unregister(this)
    }

    /**
     * 获取标签色
     */
    fun getTabColor(tabPosition: Int): Int {
        // Linear scan of special; an index that was never added gets custom_black.
        return if (special.any { it == tabPosition })
            R.color.app_color_blue
        else
            R.color.custom_black
    }

    /**
     * 跳转到指定标签
     */
    @Subscriber
    fun jumpTab(tab: TabInfo) {
        // The return leaves jumpTab at the first matching id; before the first load mHomeData is
        // null and the event does nothing.
        mHomeData?.forEachIndexed { index, homeData ->
            if (homeData.id == tab.id) {
                requireView().findViewById<ViewPager>(R.id.viewpager).apply {
                    currentItem = index
                }
                return
            }
        }
    }

    /**
     * 展示图片预览
     */
    @Subscriber
    fun showImageEvent(interactionInfo: InteractionInfo) {
        interactionInfo.apply {
            // Missing or empty URL lists open nothing.
            if (picUrls.isNullOrEmpty()) return
            activity?.run {
                // 预览大图
                PhotoBrowserActivity.start(this, ArrayList<LocalMedia>().apply {
                    picUrls!!.forEach {
                        add(LocalMedia().apply {
                            path = it
                            if (it.endsWith("gif", true)) mimeType = "image/gif"
                        })
                    }
                }, interactionInfo.position)
            }
        }
    }

    /**
     * 展示图片预览
     */
    @Subscriber
    fun showImageEvent(interactionInfo: Reply) {
        // Same preview path as the InteractionInfo handler, here for a Reply's pictures and
        // position.
        interactionInfo.apply {
            if (picUrls.isNullOrEmpty()) return
            activity?.run {
                // 预览大图
                PhotoBrowserActivity.start(this, ArrayList<LocalMedia>().apply {
                    picUrls.forEach {
                        add(LocalMedia().apply {
                            path = it
                            if (it.endsWith("gif", true)) mimeType = "image/gif"
                        })
                    }
                }, interactionInfo.position)
            }
        }
    }

    @Subscriber(tag = "TAG_Refresh_Store")
    fun refreshEvent(event: StoreRefreshEvent) {
        // getOrNull returns null when the current item has no page, for example while mFragment is
        // still empty, so nothing refreshes; otherwise only the visible page refreshes, and only
        // if it is one of the three types listed.
        mFragment.getOrNull(requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)?.apply {
            when (this) {
                is ProtoListFragment -> refreshLayout()
                is LuckFragment -> refreshLayout()
                is WebFragment -> refreshLayout()
            }
        }
    }

    companion object {
        /**
         * Plain construction with no arguments; all state is built later in initData and
         * getFramework.
         */
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }
}
