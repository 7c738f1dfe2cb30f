/*
 * Fills the seller section of an order detail page from an OrderDetail and routes taps on it. For
 * order type 30, setData shows the agent row and an icon chat button; for other types it shows a
 * text chat button. It then loads the seller's avatar, name and badge. onClick is wired by
 * ButterKnife to six views and reads the stored order to open the agent home, the seller's page or
 * a chat. Until setData has stored an order, every click branch does nothing because orderDetail
 * is null.
 */
package com.dralania.mokeng.module.buy.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.entity.AgentInfo
import com.dralania.mokeng.app.data.entity.OrderDetail
import com.dralania.mokeng.app.event.ConversationProduct
import com.dralania.mokeng.app.utils.PageUtils

class ODPartSellerFragment : MySupportFragment<IPresenter>() {

    private var orderState = 0

    private var orderType = 0

    private var orderDetail: OrderDetail? = null

    override fun setData(data: Any?) {
        // Input that is not an OrderDetail is ignored. The view must already exist, because every
        // lookup uses requireView.
        if (data !is OrderDetail)
            return
        orderDetail = data
        orderType = orderDetail!!.orderType
        orderState = orderDetail!!.state
        if (orderType == 30) {
            requireView().findViewById<TextView>(R.id.order_detail_seller_chat).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.order_detail_seller_chat1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.order_detail_agent).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.order_detail_agent_name).text = data.baseAgentName
        } else {
            requireView().findViewById<TextView>(R.id.order_detail_seller_chat).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.order_detail_seller_chat1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.order_detail_agent).visibility = View.GONE
        }
        // The default avatar shows while loading and again if loading fails.
        GlideArms.with(activity!!).load(data.targetAvatar).error(R.mipmap.ic_default_avatar).placeholder(R.mipmap.ic_default_avatar).into(requireView().findViewById<ImageView>(R.id.order_detail_seller_avatar))
        requireView().findViewById<TextView>(R.id.order_detail_seller_name).text = data.targetName
        // The badge only shows for targetType 0. setImageLevel picks its drawable by the seller's
        // VIP level, which has an effect when the image is a level-list.
        requireView().findViewById<ImageView>(R.id.order_detail_seller_type).visibility = if (data.targetType == 0) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.order_detail_seller_type).setImageLevel(data.targetVipLevel)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.order_detail_part_seller, container, false)
    }

    @OnClick(R.id.order_detail_agent, R.id.order_detail_seller_avatar, R.id.order_detail_seller_name, R.id.order_detail_seller_type, R.id.order_detail_seller_chat, R.id.order_detail_seller_chat1)
    fun onClick(view: View?) {
        when (view!!.id) {
            R.id.order_detail_agent -> {
                orderDetail?.let {
                    val agentInfo = AgentInfo()
                    agentInfo.id = it.baseAgentId
                    agentInfo.userId = it.baseAgentUserId
                    // The agent page receives a fresh AgentInfo carrying only the agent id and
                    // user id, passed under KEY_OBJECT.
                    ARouter.getInstance().build("/PAGE/agent/home").withObject("KEY_OBJECT", agentInfo).navigation()
                }
            }
            // Avatar, name and badge share one route, which PageUtils chooses from the target
            // type, target id and publish target id.
            R.id.order_detail_seller_avatar, R.id.order_detail_seller_name, R.id.order_detail_seller_type -> {
                orderDetail?.let {
                    PageUtils.roleJumpRouter(activity, it.targetType, it.targetId, it.publishTargetId)
                }
            }
            R.id.order_detail_seller_chat, R.id.order_detail_seller_chat1 -> {
                orderDetail?.let {
                    // Chat opens with the target id as text. Type 40 orders attach no product
                    // card; other types build one from the order's product id, name, amount, cover
                    // and product type.
                    PageUtils.jumpChat(activity, it.targetId.toString(), it.targetName,
                            if (orderType == 40)
                                null
                            else
                                ConversationProduct(it.pId, it.pName, it.orderMoney, it.coverPic, it.pType))
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
