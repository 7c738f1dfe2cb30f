/*
 * Renders the product section of an order detail page from an OrderDetail passed to setData.
 * setData stores the order and its type, then updateUI picks one of two layouts. For type 40 it
 * shows a RecyclerView of child orders with a collapsible bar. For any other type it shows a
 * single product card with name, SKU, count, price and cover. Every view lookup goes through
 * requireView, so setData must come after initView has inflated the layout and while the view
 * still exists.
 */
package com.dralania.mokeng.module.buy.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.buy.adapter.OrderBlindBoxAdapter

import java.util.Locale

class ODPartProductCardFragment : MySupportFragment<IPresenter>() {

    private var orderState = 0

    private var orderType = 0

    private var orderDetail: OrderDetail? = null

    override fun setData(data: Any?) {
        // Anything that is not an OrderDetail, null included, is ignored, leaving the previous
        // order and UI in place.
        if (data !is OrderDetail)
            return
        orderDetail = data
        orderType = orderDetail!!.orderType
        orderState = orderDetail!!.state
        updateUI()
    }

    private fun updateUI() {
        // The card and the list are mutually exclusive: type 40 hides the card and shows the
        // recycler, and every other type does the reverse.
        requireView().findViewById<CardView>(R.id.order_detail_product_layout).visibility = if (orderType == 40) View.GONE else View.VISIBLE
        //单个商品购买和盲盒多个商品的购买显示不同的布局
        requireView().findViewById<RecyclerView>(R.id.order_detail_product_recycler).visibility = if (orderType == 40) View.VISIBLE else View.GONE
        if (orderType != 40) {
            requireView().findViewById<TextView>(R.id.order_detail_product_name).text = orderDetail!!.pName
            requireView().findViewById<TextView>(R.id.order_detail_product_sku).text = orderDetail!!.skuProperties
            // The count renders as x followed by the integer, so buyCounts 3 gives x3. The price
            // keeps two decimals after the yuan sign, so orderMoney 12.5 shows ¥12.50. The device
            // locale decides the decimal separator.
            requireView().findViewById<TextView>(R.id.order_detail_product_count).text = String.format(Locale.getDefault(), "x%d", orderDetail!!.buyCounts)
            requireView().findViewById<TextView>(R.id.order_detail_product_price).text = String.format(Locale.getDefault(), "¥%.2f", orderDetail!!.orderMoney)
            GlideArms.with(activity!!).load(orderDetail!!.coverPic).into(requireView().findViewById<ImageView>(R.id.order_detail_product_pic))
            requireView().findViewById<CardView>(R.id.order_detail_product_layout).setOnClickListener {
                // The listener reads orderDetail at tap time, so it follows later setData calls. A
                // null protoId means no navigation.
                orderDetail?.protoId?.let { it1 ->
                    PageUtils.jumpRouter(activity, 0, it1)
                }
            }
        } else {
            //盲盒商品列表
            requireView().findViewById<RecyclerView>(R.id.order_detail_product_recycler).layoutManager = LinearLayoutManager(context)
            // A new adapter is created and bound on every updateUI call, replacing the one bound
            // before.
            val adapter = OrderBlindBoxAdapter(orderDetail!!.childOrderList)
            adapter.bindToRecyclerView(requireView().findViewById(R.id.order_detail_product_recycler))
            adapter.setOnItemClickListener { adapter, view, position ->
                orderDetail?.childOrderList
                        ?.get(position)
                        ?.protoId
                        ?.run {
                            PageUtils.jumpRouter(activity, 0, this)
                        }
            }
            requireView().findViewById<TextView>(R.id.order_detail_product_recycler_bar_text).text = "展开剩余${orderDetail!!.childOrderList.size - 5}个商品"
            // The expand bar only appears when there are more than 5 child orders; with 8, the
            // label counts the remaining 3.
            requireView().findViewById<LinearLayout>(R.id.order_detail_product_recycler_bar).visibility = if (orderDetail!!.childOrderList.size > 5) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.order_detail_product_recycler_bar).setOnClickListener {
                // Each tap flips isShowAll and rebinds every row. It then swaps the arrow image
                // and switches the label between the collapse text and the remaining-count text.
                adapter.isShowAll = !adapter.isShowAll
                adapter.notifyDataSetChanged()
                GlideArms.with(mContext).load(if (adapter.isShowAll) R.mipmap.ic_indent_pick_up else R.mipmap.ic_indent_pull_down).into(requireView().findViewById<ImageView>(R.id.order_detail_product_recycler_bar_image))
                requireView().findViewById<TextView>(R.id.order_detail_product_recycler_bar_text)
                        .text = if (adapter.isShowAll)
                    "收起"
                else
                    "展开剩余${orderDetail!!.childOrderList.size - 5}个商品"
            }
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching it to the container; updateUI later finds every
        // view inside it.
        return inflater.inflate(R.layout.order_detail_part_product_card, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
