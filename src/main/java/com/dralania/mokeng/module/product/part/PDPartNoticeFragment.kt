/*
 * Shows a product's purchase notice by rendering the detail's buyDes as HTML into one text view.
 * setData ignores anything that is not a ProductDetail. It stores the detail and its product, then
 * updates the screen, which needs the fragment's view to exist already. Only buyDes is read; the
 * stored product is never used.
 */
package com.dralania.mokeng.module.product.part

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail

class PDPartNoticeFragment : MySupportFragment<IPresenter>() {
    private lateinit var productDetail: ProductDetail
    private var product: Product? = null
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.product_detail_part_notice, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun setData(data: Any?) {
        if (data !is ProductDetail) {
            return
        }

        productDetail = data
        product = data.product
        updateUI()
    }

    private fun updateUI() {
        val mNoticeView = requireView().findViewById<TextView>(R.id.product_detail_bug_desc)
        // HTML tags are turned into styled text rather than shown as raw markup.
        mNoticeView.text = Html.fromHtml(productDetail.buyDes)
    }
}
