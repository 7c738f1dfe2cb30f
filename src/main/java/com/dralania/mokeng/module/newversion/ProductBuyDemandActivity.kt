/*
 * Shows a buy-demand screen for one ProtoInfo handed in by the router: a two-tab pager (spot and
 * transfer) with a custom tab strip, a close button and a product image. Both tabs are
 * BuyDemandSkuFragment instances built from the same ProtoInfo, told apart only by index 0 or 1,
 * and the opening tab follows protoInfo.stage. The image starts as the first banner picture and is
 * swapped whenever a SkuPicChangeEvent arrives on the event bus. initData needs protoInfo already
 * injected, or the screen closes at once.
 */
package com.dralania.mokeng.module.newversion

import android.content.Context
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.newversion.SkuPicChangeEvent
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.module.newversion.fragment.BuyDemandSkuFragment

import kotlinx.android.synthetic.main.product_activity_buy_demand.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/prssoduct/buydemand")
class ProductBuyDemandActivity : MySupportActivity<IPresenter>() {

    @Autowired(name = "KEY_OBJECT")
    lateinit var protoInfo: ProtoInfo

    override fun initData(savedInstanceState: Bundle?) {
        // If injection left protoInfo unset, reading it would throw, so the activity finishes
        // before any view is built.
        if (!::protoInfo.isInitialized) {
            finish()
            return
        }

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                // The tab count comes from title, so it must stay equal to the number of fragments
                // added below.
                return title.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                // Text and clip colour are the same, so a title looks unchanged whether or not the
                // indicator covers it.
                simplePagerTitleView.textColor = commonNavigator.resources.getColor(R.color.custom_black)
                simplePagerTitleView.clipColor = commonNavigator.resources.getColor(R.color.custom_black)
                simplePagerTitleView.text = title[index]
                simplePagerTitleView.textSize = dp2px(13).toFloat()
                simplePagerTitleView.setOnClickListener { viewpager.currentItem = index }
                val badgePagerTitleView = BadgePagerTitleView(context)
                badgePagerTitleView.autoCancelBadge = false
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val circum = dp2px(32)
                val lineWidth = dp2px(2)
                val indicator = LinePagerIndicator(context)
                // The indicator is a white rounded bar inset by lineWidth on each side; with 32
                // and 2 it is 28 dp-converted units tall, offset 2 from the edges.
                indicator.lineHeight = (circum - 2 * lineWidth).toFloat()
                indicator.roundRadius = dp2px(8).toFloat()
                indicator.yOffset = lineWidth.toFloat()
                indicator.xOffset = lineWidth.toFloat()
                indicator.setColors(commonNavigator.resources.getColor(R.color.custom_white))
                return indicator
            }

        }
        // Adjust mode spreads the tabs evenly across the strip's width.
        commonNavigator.isAdjustMode = true
        magicIndicator.setNavigator(commonNavigator)

        val fragments = arrayListOf<BuyDemandSkuFragment>()
        fragments.add(BuyDemandSkuFragment.newInstance(protoInfo, 0))
        fragments.add(BuyDemandSkuFragment.newInstance(protoInfo, 1))
        viewpager.adapter = SimplePagerAdapter(supportFragmentManager, fragments)
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // Stage 1 opens the transfer tab (index 1); any other stage opens the spot tab.
        viewpager.currentItem = if (protoInfo.stage == 1) 1 else 0

        product_operate_close.setOnClickListener { finish() }

        GlideArms
            .with(activity)
            .load(protoInfo.bannerPic.substringBefore(","))
            .into(product_operate_image)

    }

    /**
     * Lazy, so getString runs only when the adapter first asks for titles, after the activity has
     * its resources.
     */
    private val title: Array<String> by lazy {
        arrayOf(getString(R.string.buy_demand_spot), getString(R.string.buy_demand_transfer))
    }

    /**
     * Called by the event bus for each SkuPicChangeEvent, replacing the image shown in the header
     * with the event's picture.
     */
    @Subscriber
    fun picChangeEvent(event: SkuPicChangeEvent) {
        GlideArms.with(activity)
            .load(event.pic)
            .into(product_operate_image)
    }

    /**
     * Returns the layout whose views the synthetic imports above refer to.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_activity_buy_demand
    }


}
