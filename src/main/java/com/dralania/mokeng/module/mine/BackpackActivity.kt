/*
 * Builds a three-page tabbed screen whose header shows a diamond balance fetched from the server.
 * initData wires the header buttons, then builds the indicator and the pager, and binds the two
 * together. Both onResume and any posted BackpackEvent go through refreshEvent: it fetches the
 * diamond info on an IO thread, then on the main thread writes the balance to the header and
 * passes museumUrl to the same model fragment instance the pager shows.
 */
package com.dralania.mokeng.module.mine

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.app.utils.DoubleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.newversion.BackpackEvent
import com.dralania.mokeng.app.data.entity.newversion.UserDiamondInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.app.utils.ScaleTransitionPagerTitleView1
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.module.mine.fragment.BackpackHomeFragment
import com.dralania.mokeng.module.mine.fragment.BackpackModelFragment
import com.dralania.mokeng.module.mine.fragment.BackpackPropFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.backpack_activity.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/mine/backpack")
class BackpackActivity : MySupportActivity<IPresenter>() {

    @JvmField
    @Autowired(name = "KEY_POSITION")
    var defaultPosition = 0
    /**
     * Reuses a BackpackModelFragment the FragmentManager already holds, such as one restored after
     * recreation, and only creates a new one otherwise. The pager and refreshEvent therefore both
     * use this one instance.
     */
    private val modelFragment: BackpackModelFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<BackpackModelFragment>().firstOrNull()
            ?: BackpackModelFragment.newInstance()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.backpack_activity
    }
    /**
     * 设置状态栏，沉浸式布局
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(com.zalrevel.oqwj.R.id.view)
                .transparentNavigationBar()
                .init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_left.setOnClickListener { finish() }
        moli_header_tools1.setOnClickListener {
            // Taps that the helper reports as too quick, using a 1500 ms window, are ignored, so
            // rapid taps do not push the route twice.
            if (DoubleUtils.isFastDoubleClick(1500L)) return@setOnClickListener
            ARouter.getInstance().build("/PAGE/mine/diamond")
                .navigation(activity, LoginNavigationCallbackImpl())
        }
        initIndicator()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every return to the screen, not only the first time, so the balance and URL
        // reflect changes made on other pages.
        refreshEvent(BackpackEvent())
    }

    /**
     * Also runs whenever a BackpackEvent is posted on the event bus. The event's contents are not
     * read; it only triggers the reload.
     */
    @Subscriber
    fun refreshEvent(backpackEvent: BackpackEvent) {
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .diamondInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<UserDiamondInfo>(errorHandler) {
                override fun onNext(userDiamondInfo: UserDiamondInfo) {
                    bounty_user_diamond.text = userDiamondInfo.diamond.removeZero()
                    modelFragment.setData(userDiamondInfo.museumUrl)
                }
            })
    }

    private fun initIndicator() {
        magicIndicator.navigator = CommonNavigator(this).apply {
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount() = title.size

                override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                    return ScaleTransitionPagerTitleView1(context).apply {
                        text = title[i]
                        normalColor = Color.WHITE
                        selectedColor = Color.WHITE
                        typeface = Typeface.createFromAsset(context.assets, "fonts/alibaba-puhuiti-heavy.ttf")
                        // The size is in sp, so 24 scales with the user's font setting. Normal and
                        // selected colours are both white, so the indicator line is the only
                        // colour cue.
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
                        setOnClickListener { viewpager.currentItem = i }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // MODE_EXACTLY keeps the line at the fixed 12dp width instead of
                        // stretching it to each title's width.
                        this.mode = LinePagerIndicator.MODE_EXACTLY
                        lineHeight = dp2px(4).toFloat()
                        lineWidth = dp2px(12).toFloat()
                        roundRadius = dp2px(2).toFloat()
                        startInterpolator = AccelerateInterpolator()
                        endInterpolator = DecelerateInterpolator(2f)
                        yOffset = dp2px(4).toFloat()
                        setColors(Color.parseColor("#DD1A1A"))
                    }
                }
            }
        }
        // The page order must match title: index 0 to the first title, and modelFragment is index
        // 2.
        viewpager.adapter = SimplePagerAdapter(
            supportFragmentManager, arrayListOf(
                BackpackHomeFragment.newInstance(),
                BackpackPropFragment.newInstance(),
                modelFragment
            )
        )
        // With three titles, the limit of 3 keeps every page alive, so modelFragment is not
        // destroyed while other tabs are shown.
        viewpager.offscreenPageLimit = title.size
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // Applied after the adapter is set. ViewPager clamps out-of-range values, so 5 opens the
        // last page (index 2) and negatives open page 0.
        viewpager.currentItem = defaultPosition
    }

    /**
     * Drives both the tab count and the offscreen limit, so adding a page means adding a title
     * here too.
     */
    val title: Array<String> by lazy { arrayOf("我的背包", "我的道具", "我的展柜") }
}
