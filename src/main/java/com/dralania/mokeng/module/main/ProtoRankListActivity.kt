/*
 * Shows ranking pages as ProtoRankReserveFragment instances in a ViewPager under a MagicIndicator
 * tab strip. KEY_ATTACH (showMoli) decides whether the first of three titles and its fragment,
 * created with argument 3, are included. Without it, there are two tabs and two fragments, with
 * arguments 0 and 2. The tab adapter, the fragment list and the page-change record all apply the
 * same one-step offset, so tab i, page i and the recorded value stay aligned. ViewPagerHelper
 * keeps the strip in step with paging, and defaultPosition picks the starting page only after
 * everything is wired.
 */
package com.dralania.mokeng.module.main

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.utils.ScaleTransitionPagerTitleView
import com.dralania.mokeng.app.utils.SimplePagerAdapter

import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

@Route(path = "/PAGE/proto/rank")
class ProtoRankListActivity : MySupportActivity<IPresenter>() {
  /**
   * The titles are lazy so that getString runs on first use inside initData, not while the
   * activity is still being constructed.
   */
  private val title: Array<String> by lazy {
    arrayOf(getString(R.string.probability_moli_list),
        getString(R.string.hot_sale_list),
        getString(R.string.reserved_list))
  }

  /**
   * This is an index into the visible pages, not into title. When showMoli is false, only 0 and 1
   * exist.
   */
  @JvmField
  @Autowired(name = "KEY_POSITION")
  var defaultPosition = 0
  @JvmField
  @Autowired(name = "KEY_ATTACH")
  var showMoli = false

  override fun initView(savedInstanceState: Bundle?): Int {
    return R.layout.proto_rank_activity
  }

  override fun initData(savedInstanceState: Bundle?) {
    findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
    val magicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
    magicIndicator.navigator = CommonNavigator(activity).apply navigator@{
      isAdjustMode = false
      adapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
          // When showMoli is false, the first title is hidden, so the count drops from 3 to 2.
          return if (showMoli) title.size else title.size - 1
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
          return ScaleTransitionPagerTitleView(context).apply {
            normalColor = this@navigator.resources.getColor(R.color.custom_black)
            selectedColor = this@navigator.resources.getColor(R.color.custom_black)
            // When showMoli is false, indexes shift past the hidden first title. Tab 0 reads
            // title[1] and tab 1 reads title[2].
            text = title[if (showMoli) index else index + 1]
            setPadding(0, 0, 0, 0)
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            // Tapping a title only moves the pager. The indicator follows through the
            // ViewPagerHelper binding.
            setOnClickListener {
              val viewpager = this@ProtoRankListActivity.findViewById<ViewPager>(R.id.viewpager)
              viewpager.currentItem = index
            }
          }
        }

        override fun getIndicator(context: Context): IPagerIndicator {
          return LinePagerIndicator(context).apply {
            // MODE_EXACTLY draws the fixed 12dp lineWidth below the selected title instead of
            // spanning the title's width.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
            lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
            roundRadius = UIUtil.dip2px(context, 2.0).toFloat()

            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
            yOffset = UIUtil.dip2px(context, 4.0).toFloat()

            setColors(Color.parseColor("#DD1A1A"))
          }
        }
      }
    }

    val viewPager = findViewById<ViewPager>(R.id.viewpager)
    val fragmentList = ArrayList<Fragment>()
    // The add order must match the title order in getTitleView, since page index and tab index are
    // the same number.
    if (showMoli) fragmentList.add(ProtoRankReserveFragment.newInstance(3))
    fragmentList.add(ProtoRankReserveFragment.newInstance(0))
    fragmentList.add(ProtoRankReserveFragment.newInstance(2))
    viewPager.adapter = SimplePagerAdapter(supportFragmentManager, fragmentList)
    // Each limit is at least the page count minus one, so once created, no page is destroyed while
    // swiping.
    viewPager.offscreenPageLimit = if (!showMoli) 2 else 3
    ViewPagerHelper.bind(magicIndicator, viewPager)
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      // The recorded extra is the created fragment's argument, not the page position. With
      // showMoli, positions 0, 1 and 2 record 3, 0 and 2. Without it, position 0 records 0 and
      // position 1 records 2. Errors are swallowed by the empty handler.
      override fun onPageSelected(position: Int) {
        var current = position
        // 上报榜单切换
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .actionRecord(mutableMapOf(
                "event" to "shop_hotsale_slide",
                "extra" to if (showMoli) when (current) {
                  0 -> 3
                  1 -> 0
                  else -> 2
                } else when (current) {
                  1 -> 2
                  else -> current
                }))
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
      }
    })
    // The page is chosen after the listener is registered, so a nonzero start fires onPageSelected
    // and is recorded. Starting at 0 changes no page and sends nothing.
    viewPager.currentItem = defaultPosition
  }
}
