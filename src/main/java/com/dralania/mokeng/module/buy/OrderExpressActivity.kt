/*
 * Shows the tracking history for one shipment and is reached through the ARouter path on the
 * class. ARouter's autowiring supplies expressResult. When it is absent, initData shows a toast
 * and closes the page. Otherwise it puts the com and nu values into the header fields and lists
 * the tracking entries through OrderExpressAdapter, which falls back to an EmptyView when there
 * are none.
 */
package com.dralania.mokeng.module.buy

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.module.buy.adapter.OrderExpressAdapter
import com.dralania.mokeng.widget.EmptyView
import kotlinx.android.synthetic.main.order_activity_express.*

/**
 * @desc 物流信息
 */
@Route(path = "/PAGE/order/express")
class OrderExpressActivity : MySupportActivity<IPresenter>() {

    // @JvmField exposes this as a plain field, so ARouter's generated injector can assign the
    // KEY_OBJECT extra to it directly.
    @JvmField
    @Autowired(name = "KEY_OBJECT")
    var expressResult: OrderDetail.ExpressResultBean? = null

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.order_activity_express
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (expressResult == null) {
            showToast(
                R.string.no_logistics_information
            )
            finish()
            return
        }

        header_title.text = getString(R.string.logistics_tracking)
        header_left.setOnClickListener {
            finish()
        }

        order_express_item_com.text = expressResult!!.com
        order_express_item_no.text = expressResult!!.nu
        order_express_recycler.layoutManager = LinearLayoutManager(activity)
        // A fresh copy of the entries; null or empty data leaves it empty, and the adapter then
        // shows the EmptyView set up below.
        val list = ArrayList<OrderDetail.ExpressResultBean.DataBean>().apply {
            expressResult!!.data?.let {
                if (it.size > 0) {
                    addAll(it)
                }
            }
        }
        val adapter = OrderExpressAdapter(list).apply {
            setEmptyView(EmptyView(activity).apply {
                setImage(R.mipmap.ic_default_commodity)
                setMsg(getString(R.string.no_logistics_information))
            })
            bindToRecyclerView(order_express_recycler)
        }
    }
}
