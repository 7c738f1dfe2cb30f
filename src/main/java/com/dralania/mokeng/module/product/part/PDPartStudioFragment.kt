/*
 * Shows a product detail page's studio and prototype sections and its shipping line, using the
 * ProductDetail pushed in through setData. setData stores the detail and its product, then calls
 * updateUI, which looks up every view through requireView, so it only works after initView has
 * created the layout. The click handler reads the same stored product: the prototype entry goes
 * through PageUtils.jumpRouter, and the studio entry builds a StudioInfo and opens the studio page
 * with ARouter.
 */
package com.dralania.mokeng.module.product.part

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.Product
import com.dralania.mokeng.app.data.entity.ProductDetail
import com.dralania.mokeng.app.data.entity.StudioInfo
import com.dralania.mokeng.app.utils.PageUtils

class PDPartStudioFragment : MySupportFragment<IPresenter>() {
    private var product: Product? = null
    private var productDetail: ProductDetail? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.product_detail_part_studio, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * Any value that is not a ProductDetail is ignored, so the stored product and the views keep
     * their earlier state.
     */
    override fun setData(data: Any?) {
        if (data !is ProductDetail) {
            return
        }
        productDetail = data
        product = data.product

        updateUI()
    }

    private fun updateUI() {

        // The studio section is hidden only when both the id and the avatar are null or empty. For
        // example, an empty studioId with an avatar URL still shows the section and loads that
        // avatar.
        if (product!!.studioId.isNullOrEmpty() && product!!.studioAvatar.isNullOrEmpty()) {
            (requireView().findViewById<View>(R.id.product_detail_studio_layout) as RelativeLayout).visibility = View.GONE
        } else {
            (requireView().findViewById<View>(R.id.product_detail_studio_layout) as RelativeLayout).visibility = View.VISIBLE

            GlideArms.with(activity!!).load(product!!.studioAvatar).into(requireView().findViewById<View>(R.id.product_detail_studio_avatar) as ImageView)
            (requireView().findViewById<View>(R.id.product_detail_studio_name) as TextView).text = product!!.studioName
        }

        (requireView().findViewById<View>(R.id.product_detail_express) as TextView).text = when(product!!.expressType){
            // expressType 0 shows free postage and 1 shows cash on delivery. Any other type shows
            // expressPrice after a ¥ sign, so type 2 with price 8 reads "¥8".
            0 -> getString(R.string.free_postage)
            1 -> getString(R.string.cash_on_delivery)
            else -> "¥${product?.expressPrice}"
        }


        // The prototype section uses the same rule as the studio section: it is hidden only when
        // protoId and protoAvatar are both null or empty.
        if (product!!.protoId.isNullOrEmpty() && product!!.protoAvatar.isNullOrEmpty()) {
            (requireView().findViewById<View>(R.id.product_detail_proto_layout) as RelativeLayout).visibility = View.GONE
        } else {
            (requireView().findViewById<View>(R.id.product_detail_proto_layout) as RelativeLayout).visibility = View.VISIBLE

            GlideArms.with(activity!!).load(product!!.protoAvatar).into(requireView().findViewById<View>(R.id.product_detail_proto_avatar) as ImageView)
            (requireView().findViewById<View>(R.id.product_detail_proto_name) as TextView).text = product!!.protoName
        }
    }

    /**
     * ButterKnife binds both ids to this one handler. Before setData has run, product is null and
     * every click is ignored.
     */
    @OnClick(R.id.product_detail_proto, R.id.product_detail_studio)
    fun onClick(view: View) {
        if (product == null) {
            return
        }
        when (view.id) {
            R.id.product_detail_proto -> PageUtils.jumpRouter(activity as Activity?, 0, product!!.protoId)

            R.id.product_detail_studio -> {
                // The studio home page receives a StudioInfo under "KEY_OBJECT", holding only the
                // studio id and the studio's user id copied from the product.
                val studioInfo = StudioInfo()
                studioInfo.id = product!!.studioId
                studioInfo.userId = product!!.studioUserId
                ARouter.getInstance().build("/PAGE/studio/home").withObject("KEY_OBJECT", studioInfo).navigation()
            }
        }
    }
}
