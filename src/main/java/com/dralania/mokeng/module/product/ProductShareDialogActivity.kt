/*
 * Shows a product-share confirmation screen as an activity opened through a router path. It
 * receives a `ProductShare` object under "KEY_OBJECT" and fills price, deposit, total, name, SKU,
 * picture and a payment-type stamp from it. "Sure" simply closes the screen. "Share" opens the
 * share page with the same object and then closes this one.
 */
package com.dralania.mokeng.module.product

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.data.entity.newversion.ProductShare
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl
import com.dralania.mokeng.widget.FontTextView

@Route(path = "/PAGE/product/share/dialog")
class ProductShareDialogActivity : MySupportActivity<IPresenter>() {

    override fun initOrientation() {
    }

    /**
     * Returns the layout id for the base activity to inflate.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.product_share_dialog_activity
    }

    /**
     * Filled by router injection from the "KEY_OBJECT" extra.
     */
    @Autowired(name = "KEY_OBJECT")
    lateinit var productShare: ProductShare
    override fun initData(savedInstanceState: Bundle?) {
        // Without the injected object, the screen closes at once, so nothing below reads an unset
        // property.
        if (!::productShare .isInitialized){
            this.finish()
            return
        }

        findViewById<TextView>(R.id.product_share_bottom_sure).setOnClickListener {
            this@ProductShareDialogActivity.finish()
        }
        findViewById<TextView>(R.id.product_share_bottom_share).setOnClickListener {
            // Forwards the same object under the same key. The login callback handles the outcome
            // of navigation.
            ARouter.getInstance()
                    .build("/PAGE/product/share")
                    .withSerializable("KEY_OBJECT", productShare)
                    .navigation(
                            activity,
                            LoginNavigationCallbackImpl()
                    )
            // Closes this screen right after starting the share page, so it is not left behind it.
            finish()
        }


        // The price is turned into a string and passed through `removeZero` before display.
        findViewById<FontTextView>(R.id.product_share_price).text =
                productShare.price.toString().removeZero()
        // The deposit line is shown only when `reservePrice` is non-null. Its text is still set on
        // the next step even when that value is null, but the view stays hidden.
        findViewById<FontTextView>(R.id.ding).visibility =
                if (productShare.reservePrice != null) View.VISIBLE else View.GONE
        findViewById<FontTextView>(R.id.ding).text =
                "${getString(R.string.deposit_unit)}${productShare.reservePrice.toString().removeZero()}"
        // Shows the total amount after the full-amount unit string, formatted the same way as the
        // price.
        findViewById<FontTextView>(R.id.wei).text =
                "${getString(R.string.full_amount_unit)}${productShare.totalPrice.toString().removeZero()}"

        findViewById<FontTextView>(R.id.product_share_name).text = productShare.name
        findViewById<TextView>(R.id.product_share_sku).text = productShare.skuProperties
        GlideArms.with(activity)
                .load(productShare.pic)
                .apply(RequestOptions().override(dp2px(200)).transform(CenterCrop(), RoundedCorners(dp2px(8))))
                .into(findViewById(R.id.product_share_pic))
        GlideArms.with(activity)
                .load(if (productShare.showPayAll) R.mipmap.ic_stamp_deal else R.mipmap.ic_stamp_reservation)
                .centerCrop()
                .into(findViewById(R.id.product_share_pay_type))
    }
}
