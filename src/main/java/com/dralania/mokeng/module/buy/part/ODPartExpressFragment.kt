/*
 * Shows the tracking and delivery-address rows of an order detail screen. The host passes an
 * OrderDetail to setData, which stores its order type and state and then calls updateUI. updateUI
 * hides both rows, shows each again by type and state, and fills in the address and the first
 * tracking entry. Taps go through onClick: the tracking row copies company and code into
 * expressResult and opens the express page, and the address row opens the address picker. setData
 * must run after the view exists, because updateUI uses requireView, and before any tap, because
 * onClick reads the lateinit orderDetail.
 */
package com.dralania.mokeng.module.buy.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.constant.Constants
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

/**
 *
 * Describe: 订单详情 - 物流
 */
class ODPartExpressFragment : MySupportFragment<IPresenter>() {

    private var orderType = 0
    private var orderState = 0

    /**
     * Assigned only in setData, so a tap handled before setData throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderDetail: OrderDetail

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.order_detail_part_express, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun setData(data: Any?) {
        // Null or any other type is ignored, leaving the previous data and UI as they were.
        if (data !is OrderDetail) {
            return
        }
        orderDetail = data
        orderType = orderDetail.orderType
        orderState = orderDetail.state
        updateUI()
    }

    @OnClick(R.id.order_detail_express_layout, R.id.order_detail_receive_layout)
    fun onClick(view: View) {
        when (view.id) {
            R.id.order_detail_express_layout -> {
                // The tap is dropped only when both code and company are empty; if either one is
                // present it still navigates.
                if (TextUtils.isEmpty(orderDetail.expressCode)&&TextUtils.isEmpty(orderDetail.expressCompany)) {
                    return
                }
                // Creating a result object here lets the company and code reach the express page
                // even when no tracking was loaded.
                if (null==orderDetail.expressResult){
                    orderDetail.expressResult= OrderDetail.ExpressResultBean()
                }
                // This changes the shared orderDetail, so a later updateUI sees a non-null
                // expressResult.
                orderDetail.expressResult.com=orderDetail.expressCompany
                orderDetail.expressResult.nu=orderDetail.expressCode
                ARouter.getInstance().build("/PAGE/order/express").withSerializable("KEY_OBJECT",orderDetail.expressResult).navigation()
            }
            R.id.order_detail_receive_layout -> {
                // Picking an address is only offered in state 101; the result comes back to the
                // activity under RequestCode.Address_Choose.
                if (orderState==101){
                    ARouter.getInstance().build("/PAGE/mine/address/pick").navigation(activity, Constants.RequestCode.Address_Choose,LoginNavigationCallbackImpl())
                }
            }
        }
    }

    private fun updateUI(){
        // Both rows start hidden, so every call works out visibility again instead of keeping a
        // row shown by earlier data.
        requireView().findViewById<ConstraintLayout>(R.id.order_detail_express_layout).visibility=View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.order_detail_receive_layout).visibility=View.GONE
        //订单类型 20、40、50：按状态和地址决定是否显示收货地址
        if (orderType==20||
                orderType==40||
                orderType==50){
            // For example, type 20 with state 101, depositMokeng 1 and targetType 2 matches here,
            // so the address row stays hidden.
            if (orderState==141||
                    orderState==142||
                    orderState==908||
                    (orderDetail.depositMokeng==1&&orderState==101&&orderDetail.targetType!=0)){
                //不显示地址
            }else if (orderDetail.fullAddress.isNullOrEmpty()){
                requireView().findViewById<ConstraintLayout>(R.id.order_detail_receive_layout).visibility=View.GONE
            }else{
                requireView().findViewById<ConstraintLayout>(R.id.order_detail_receive_layout).visibility=View.VISIBLE
            }
        }
        //订单类型 10：只在 201、211、301、311 状态显示地址
        if (orderType==10){
            if (orderState==201||orderState==211||orderState==301||orderState==311){
                requireView().findViewById<ConstraintLayout>(R.id.order_detail_receive_layout).visibility=View.VISIBLE
            }
        }

        ///物流
        if (orderState==211||orderState==301){
            // The tracking row depends only on state, apart from state 311, where type 30 hides
            // it.
            requireView().findViewById<ConstraintLayout>(R.id.order_detail_express_layout).visibility=View.VISIBLE
        }
        if (orderState==311){
            requireView().findViewById<ConstraintLayout>(R.id.order_detail_express_layout).visibility= if (orderType!=30) View.VISIBLE else View.GONE
        }
        //收货地址
        if (!orderDetail.fullAddress.isNullOrEmpty()){
            // Receiver and phone number are joined with two spaces on one line.
            requireView().findViewById<TextView>(R.id.order_detail_receive_name).text =orderDetail.reciver + "  " + orderDetail.mobile
            requireView().findViewById<TextView>(R.id.order_detail_receive_address).text =orderDetail.address
        }
        //物流信息
        if (orderDetail.expressResult!=null&& orderDetail.expressResult.data!=null&&orderDetail.expressResult.data.size>0){
            // Only the first entry of the tracking list is shown, with its time.
            requireView().findViewById<TextView>(R.id.order_detail_express).text = orderDetail.expressResult.data[0].context
            requireView().findViewById<TextView>(R.id.order_detail_time).text = orderDetail.expressResult.data[0].time
        }else if (orderDetail.expressResult!=null){//未查询到物流信息
            // When a result exists but has no entries, its message is shown and the time text is
            // left unchanged.
            requireView().findViewById<TextView>(R.id.order_detail_express).text = orderDetail.expressResult.message
        }else{
            requireView().findViewById<TextView>(R.id.order_detail_express).text =getString(R.string.no_query_result)
        }
    }

    fun showOverTime() {

    }
}
