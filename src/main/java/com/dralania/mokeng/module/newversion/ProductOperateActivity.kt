/*
 * Shows one product in a five-tab pager (reserve, presell, transfer, spot goods, buy demand) under
 * a tab strip and a header image, and closes at once when no protoId was supplied. initData builds
 * the strip, attaches the fragments through SimplePagerAdapter, opens the page at mPosition and
 * then registers the activity as page listener. picMap keeps the sku last passed to updateImage
 * for each page position. The header shows that sku's picture for the current page, or protoPic
 * when none is recorded. Tapping the header lets the presell and spot fragments handle it, and
 * opens a sku picture browser for the other pages.
 */
package com.dralania.mokeng.module.newversion

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.luck.picture.lib.entity.LocalMedia
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.Sku
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.newversion.fragment.ProtoBuyDemandFragment
import com.dralania.mokeng.module.newversion.fragment.ProtoPresellFragment
import com.dralania.mokeng.module.newversion.fragment.ProtoReserveFragment
import com.dralania.mokeng.module.newversion.fragment.ProtoSpotFragment
import com.dralania.mokeng.module.newversion.fragment.ProtoTransferFragment
import com.dralania.mokeng.widget.photobrowser.SkuBrowserActivity
import kotlinx.android.synthetic.main.product_activity_operate.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

@Route(path = "/PAGE/prssoduct/operate")
class ProductOperateActivity : MySupportActivity<IPresenter>(), ViewPager.OnPageChangeListener {


    /**
     * Required: initData finishes the activity when this is unset or empty.
     */
    lateinit var protoId: String

    /**
     * Fallback header picture, read in initData and onPageSelected, so it must be set by then,
     * because reading an unset lateinit throws.
     */
    lateinit var protoPic: String

    /**
     * Starting page index, applied once in initData and then kept in step with the selected page.
     */
    @JvmField
    var mPosition: Int = 0

    /**
     * Passed to the presell, transfer and spot fragments, and read only when fragmentList is first
     * built, so later changes don't reach them.
     */
    @JvmField
    var type: Int = 0

    @JvmField
    var subjectId: String? = null

    /**
     * Everything else relies on this page order: title entries, picMap keys and the fixed
     * positions 2 and 4 in onPageSelected all index into it. The list is first read at adapter
     * setup, after the protoId check.
     */
    private val fragmentList: MutableList<Fragment> by lazy {
        val list = mutableListOf<Fragment>()
        list.add(ProtoReserveFragment.newInstance(protoId))
        list.add(ProtoPresellFragment.newInstance(protoId, type, subjectId))
        list.add(ProtoTransferFragment.newInstance(protoId, type, subjectId))
        list.add(ProtoSpotFragment.newInstance(protoId, type, subjectId))
        list.add(ProtoBuyDemandFragment.newInstance(protoId))
        list
    }

    /**
     * 页面位置与sku的映射
     */
    private val picMap: MutableMap<Int, Sku> by lazy {
        mutableMapOf<Int, Sku>()
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.product_activity_operate

    override fun initData(savedInstanceState: Bundle?) {
        // ::protoId.isInitialized avoids the exception that a lateinit read would throw when no id
        // was injected.
        if (!::protoId.isInitialized || protoId.isEmpty()) {
            finish()
            return
        }
        val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)

        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            // title has five entries like fragmentList, so tab index and page index line up.
            override fun getCount() = title.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.textColor = commonNavigator.resources.getColor(R.color.custom_black)
                clipPagerTitleView.clipColor = commonNavigator.resources.getColor(R.color.custom_black)
                clipPagerTitleView.text = title[index]
                clipPagerTitleView.textSize = dp2px(13).toFloat()
                // Tab clicks move the pager, and ViewPagerHelper.bind below carries pager
                // scrolling back to the strip.
                clipPagerTitleView.setOnClickListener { viewpager.currentItem = index }
                val pagerTitleView = BadgePagerTitleView(context)
                pagerTitleView.innerPagerTitleView = clipPagerTitleView
                // 关闭默认逻辑
                pagerTitleView.isAutoCancelBadge = false
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // The rounded indicator is inset by the border width: a 32dp height minus 2 × 2dp
                // leaves a 28dp line, shifted 2dp on x and y.
                val navigatorHeight = dp2px(32).toFloat()
                val borderWidth = dp2px(2).toFloat()
                val lineHeight = navigatorHeight - 2 * borderWidth
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = lineHeight
                indicator.roundRadius = dp2px(8).toFloat()
                indicator.yOffset = borderWidth
                indicator.xOffset = borderWidth
                indicator.setColors(commonNavigator.resources.getColor(R.color.custom_white))
                return indicator
            }
        }
        magicIndicator.navigator = commonNavigator
        // With five pages, a limit of 5 keeps all pages attached whichever one is current.
        viewpager.offscreenPageLimit = 5
        viewpager.adapter = SimplePagerAdapter(supportFragmentManager, fragmentList)
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // The listener is added only after this jump, so onPageSelected doesn't run for the
        // starting page; the header starts from protoPic below.
        viewpager.currentItem = mPosition
        viewpager.addOnPageChangeListener(this)

        product_operate_close.setOnClickListener { finish() }
        // picMap is still empty here, so the first header is always protoPic.
        GlideArms.with(activity).load(protoPic).into(product_operate_image)
        product_operate_image.setOnClickListener {
            when {
                // Presell and spot pages get the recorded sku, which may be null, and decide for
                // themselves what to show.
                fragmentList[viewpager.currentItem] is ProtoPresellFragment -> {
                    (fragmentList[viewpager.currentItem] as ProtoPresellFragment).showPic(picMap[viewpager.currentItem])
                }
                fragmentList[viewpager.currentItem] is ProtoSpotFragment -> {
                    (fragmentList[viewpager.currentItem] as ProtoSpotFragment).showPic(picMap[viewpager.currentItem])
                }
                else -> {
                    // 其他页面直接浏览sku大图
                    val sku = picMap[viewpager.currentItem] ?: return@setOnClickListener
                    val media = LocalMedia()
                    media.path = sku.skuPicture
                    media.fileName = sku.skuProperties
                    // The test ignores case, so "x.gif" and "x.GIF" both get the gif mime type;
                    // other pictures keep LocalMedia's default.
                    if (sku.skuPicture.endsWith("gif", true)) {
                        media.mimeType = "image/gif"
                    }
                    SkuBrowserActivity.start(activity, media)
                }
            }
        }
    }

    /**
     * 更新头部图片
     */
    fun updateImage(sku: Sku, position: Int) {
        // The sku is stored for every position, including pages not on screen, so its picture
        // appears when that page is selected later.
        picMap[position] = sku
        // Only the visible page may replace the header image.
        if (position == viewpager.currentItem) {
            GlideArms.with(activity).load(sku.skuPicture).into(product_operate_image)
        }
    }

    /**
     * Lazy because getString needs the activity's resources, which aren't available while the
     * activity is constructed.
     */
    private val title by lazy {
        arrayOf(getString(R.string.reserve), getString(R.string.presell), getString(R.string.transfer),
                getString(R.string.spot_goods), getString(R.string.buy_demand))
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Keeps mPosition in step with the pager.
        mPosition = position
        // 转让与求购页不更新头部图
        if (position != 2 && position != 4) {
            // Falls back to protoPic when the page has no sku yet. On pages 2 and 4 the header
            // keeps whatever the previous page showed.
            GlideArms.with(activity).load(picMap[position]?.skuPicture
                    ?: protoPic).into(product_operate_image)
        }
    }
}
