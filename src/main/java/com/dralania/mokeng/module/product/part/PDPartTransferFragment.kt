/*
 * Fills the transfer section of a product detail page from the ProductDetail handed to setData.
 * setData stores the detail and its product and then calls updateUI, which finds the views through
 * requireView, so the layout must already exist. The views are written only for products whose
 * type is 2.
 */
package com.dralania.mokeng.module.product.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail

class PDPartTransferFragment : MySupportFragment<IPresenter>() {
    private var product: Product? = null
    private var productDetail: ProductDetail? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.product_detail_part_transfer, container, false)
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
        // For any type other than 2, nothing is written, and the views keep their inflated or
        // earlier content.
        if (product!!.type == 2){
            (requireView().findViewById<View>(R.id.product_detail_transfer_desc) as TextView).text = productDetail!!.transferDes
            (requireView().findViewById<View>(R.id.product_detail_transfer_remark) as TextView).text = product!!.remark
            (requireView().findViewById<View>(R.id.product_detail_transfer_remark) as TextView).visibility = if (product!!.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
            (requireView().findViewById<View>(R.id.product_detail_transfer_remark_layout) as LinearLayout).visibility = if (product!!.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    }
}
