/*
 * Full-screen pager over a LuckDetail's sku list, opened by route with a start position, a type
 * and the detail object. initData connects a ViewPager2 to the lazily built adapter and keeps the
 * "n/total" indicator in step with page changes. Each buy button posts a count under TAG_BlindBox
 * on EventBus and then finishes. When type is 0, stock decides whether the three and ten buttons
 * act and how faded they look, and zero stock hides the bottom bar.
 */
package com.dralania.mokeng.widget.photobrowser

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.shape.view.ShapeTextView
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.newversion.adapter.SkuBrowserAdapter
import com.dralania.mokeng.widget.FontTextView1

import org.simple.eventbus.EventBus

@Route(path = "/PAGE/product/bounty/sku")
class SkuBrowser1Activity : MySupportActivity<IPresenter>() {

    @Autowired(name = "KEY_POSITION")
    @JvmField
    var position = 0

    @Autowired(name = "KEY_TYPE")
    @JvmField
    var type = 0

    @Autowired(name = "KEY_OBJECT")
    lateinit var luckDetail: LuckDetail

    /**
     * Built on first access in initData, after luckDetail has been checked as set. Tapping an
     * item's child view opens that sku's protoId through PageUtils, and a null protoId does
     * nothing.
     */
    private val mVitalityAdapter by lazy {
        SkuBrowserAdapter(luckDetail.skuList).also {
            it.setOnItemChildClickListener { adapter, view, position ->
                val protoId = (luckDetail.skuList[position] as LuckType).protoId
                protoId?.also {
                    PageUtils.jumpRouter(activity, 0, protoId)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.activity_sku_browser_1

    override fun initData(savedInstanceState: Bundle?) {
        // Without the object extra, for example when no SerializationService exists, the lazy
        // adapter would throw. The screen therefore closes at once.
        if (!::luckDetail.isInitialized) { finish(); return }
        findViewById<ImageView>(R.id.sku_browser_close).setOnClickListener {
            finish()
        }
        findViewById<ShapeTextView>(R.id.sku_browser_indicator).setText("1/${luckDetail.skuList.size}")
        findViewById<ViewPager2>(R.id.sku_browser_vp2).apply {
            adapter = mVitalityAdapter
            // Keeps every page attached. coerceAtLeast turns an empty list's 0 into 1, since
            // ViewPager2 rejects 0 as a limit.
            offscreenPageLimit = luckDetail.skuList.size.coerceAtLeast(1)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    findViewById<ShapeTextView>(R.id.sku_browser_indicator)
                            .setText("${position + 1}/${luckDetail.skuList.size}")
                }
            })
            // Scrolls smoothly only for start positions 0 to 2; later positions jump there
            // directly.
            setCurrentItem(position, position < 3)
        }
        findViewById<FontTextView1>(R.id.bounty_buy_one).setOnClickListener {
            EventBus.getDefault().post(1, "TAG_BlindBox")
            finish()
        }
        findViewById<FontTextView1>(R.id.bounty_buy_three).setOnClickListener {
            // With type 0 and a stock of 2, for example, the tap is ignored, and the button also
            // shows at 0.4 alpha.
            if (type == 0 && luckDetail.totalStock < 3) return@setOnClickListener
            EventBus.getDefault().post(3, "TAG_BlindBox")
            finish()
        }
        findViewById<FontTextView1>(R.id.bounty_buy_ten).setOnClickListener {
            if (type == 0 && luckDetail.totalStock < 10) return@setOnClickListener
            EventBus.getDefault().post(10, "TAG_BlindBox")
            finish()
        }
        findViewById<FontTextView1>(R.id.bounty_buy_all).setOnClickListener {
            EventBus.getDefault().post(100, "TAG_BlindBox")
            finish()
        }
        // Type 1 hides the buy-all button and skips all the stock-based hiding and fading below.
        if (type == 1) {
            findViewById<FontTextView1>(R.id.bounty_buy_all).visibility = View.GONE
        }else{
            if(luckDetail.totalStock<=0){
                findViewById<LinearLayout>(R.id.sku_browser_bottom_layout).visibility = View.GONE
            }
            findViewById<FontTextView1>(R.id.bounty_buy_ten).alpha = if (luckDetail.totalStock < 10) 0.4f else 1f
            findViewById<FontTextView1>(R.id.bounty_buy_three).alpha = if (luckDetail.totalStock < 3) 0.4f else 1f
        }

    }

    /**
     * Every close path, including the early exit in initData, runs through here so the exit
     * animation is always applied.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.picture_anim_exit)
    }
}
