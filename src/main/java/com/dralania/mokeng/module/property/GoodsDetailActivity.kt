/*
 * Shows the details of one PropertyInfo that ARouter injects under "KEY_OBJECT". initData loads
 * the picture and text fields, then uses the property's state to set up the bind layout, the
 * activation code and the sell button. onClick reads that same state to decide where the sell
 * button leads. initView supplies the layout whose views initData fills. Any GoodsEvent posted on
 * the event bus closes the screen.
 */
package com.dralania.mokeng.module.property

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.PropertyInfo
import com.dralania.mokeng.app.event.GoodsEvent
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import java.util.Locale

import kotlinx.android.synthetic.main.property_activity_goods_detail.*

import org.simple.eventbus.Subscriber

@Route(path = "/PAGE/property/goods/detail")
class GoodsDetailActivity : MySupportActivity<IPresenter>() {
    /**
     * Filled only by ARouter injection, so it stays uninitialized when the route carried no
     * object.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var propertyInfo: PropertyInfo

    override fun initData(savedInstanceState: Bundle?) {
        // Nothing to show without a property to display
        if (!this::propertyInfo.isInitialized) {
            finish()
            return
        }
        // Glide applies the transforms in order: the image is sized to a 160dp square in pixels
        // and centre-cropped, and only then are 4dp corners rounded, so the rounding applies to
        // the final crop.
        GlideArms.with(activity as FragmentActivity)
                .load(propertyInfo.skuPicture)
                .apply(RequestOptions()
                        .override(dp2px(160))
                        .transform(CenterCrop(), RoundedCorners(dp2px(4))))
                .into(goods_detail_pic)
        goods_detail_sku.text = propertyInfo.skuProperties
        goods_detail_name.text = propertyInfo.pName
        // The price is formatted to two decimals in the default locale, so 12.5 becomes "12.50",
        // or "12,50" where a comma is the decimal mark.
        goods_detail_price.text = CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", propertyInfo.price), false)
        // A state other than 1, 2 or 3 leaves these views as the layout declares them.
        when (propertyInfo.state) {
            // Only the bind entry is shown, and the sell button stays disabled.
            1 -> {
                goods_detail_bind_layout.visibility = if (propertyInfo.state == 0) View.GONE else View.VISIBLE
                goods_detail_activation_code.visibility = View.GONE
                goods_detail_sell.isEnabled = false
                goods_detail_sell.isSelected = false
                goods_detail_sell.text = getString(R.string.trans_as_secondhand)
            }
            // The activation code is shown, and the sell button is enabled but not selected.
            2 -> {
                goods_detail_bind_layout.visibility = View.GONE
                goods_detail_activation_code.visibility = View.VISIBLE
                goods_detail_activation_code.text = propertyInfo.vipCode
                goods_detail_sell.isEnabled = true
                goods_detail_sell.isSelected = false
                goods_detail_sell.text = getString(R.string.trans_as_secondhand)
            }
            // The button is both enabled and selected, and its label adds transferPrice, formatted
            // to two decimals the same way.
            3 -> {
                goods_detail_bind_layout.visibility = View.GONE
                goods_detail_activation_code.visibility = View.VISIBLE
                goods_detail_activation_code.text = propertyInfo.vipCode
                goods_detail_sell.isEnabled = true
                goods_detail_sell.isSelected = true
                goods_detail_sell.text = "${getString(R.string.in_transfer)} (¥${CommonUtils.changTVsize(String.format(Locale.getDefault(), "%.2f", propertyInfo.transferPrice))})"
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.property_activity_goods_detail
    }

    /**
     * Dispatches on the view id; clicks from any other view are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.goods_detail_close -> finish()
            R.id.goods_detail_sell -> {
                // Clicks in states other than 2 and 3 do nothing.
                when (propertyInfo.state) {
                    2 -> {
                        ARouter.getInstance()
                                .build("/PAGE/property/goods/sell")
                                .withObject("KEY_OBJECT", propertyInfo)
                                .navigation(activity, LoginNavigationCallbackImpl())
                    }
                    3 -> {
                        // When transferProId is null, the jump is skipped.
                        propertyInfo.transferProId?.let { PageUtils.productJumpCheck(activity, it) }
                    }
                }
            }
            R.id.goods_detail_bind -> {
                // Opens the activation page with this property's orderId under "KEY_ID".
                ARouter.getInstance()
                        .build("/PAGE/property/activation")
                        .withString("KEY_ID", propertyInfo.orderId)
                        .navigation(activity, LoginNavigationCallbackImpl())
            }
        }
    }

    /**
     * Every GoodsEvent finishes this screen, whatever its contents.
     */
    @Subscriber
    fun goods(event: GoodsEvent) {
        finish()
    }
}
