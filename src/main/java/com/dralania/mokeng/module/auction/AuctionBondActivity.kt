/*
 * Shows the detail of one auction deposit, using only the AuctionBond object passed in under
 * KEY_OBJECT. initData reads orderState, state and payType from it and picks the title, status
 * texts, colours and the second step of a two-step timeline. orderState 2 takes precedence: it
 * shows a deducted deposit in red, even if state is 3. Otherwise state 3 shows the deposit as
 * released and any other state as still being released, both in green.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond
import com.dralania.mokeng.app.utils.TimeUtils

import kotlinx.android.synthetic.main.auction_activity_bond.*

/**
 * 保证金详情
 */
@Route(path = "/PAGE/auction/bond")
class AuctionBondActivity : MySupportActivity<IPresenter>() {

    // initData reads this without a null check, so it must be injected before initData runs;
    // otherwise the lateinit access throws UninitializedPropertyAccessException.
    @Autowired(name = "KEY_OBJECT")
    lateinit var auctionBond: AuctionBond

    // Returns the layout resource id instead of inflating a view.
    override fun initView(savedInstanceState: Bundle?) = R.layout.auction_activity_bond

    override fun initData(savedInstanceState: Bundle?) {

        header_title.text = getString(R.string.auction_bond_detail)
        header_left.setOnClickListener { finish() }
        // orderState 1 reads as paid, 2 as timed out unpaid, and any other value as outbid.
        auction_bond_title.text = when (auctionBond.orderState) {
            1 -> getString(R.string.paid)
            2 -> "订单超时未付款"
            else -> "您竞价出局"
        }
        // The second timeline dot is red only for orderState 2, matching the red text set below.
        circle2.setBackgroundResource(
            if (auctionBond.orderState == 2) R.drawable.shape_circle_dd1a1a else R.drawable
                .shape_circle_1bc088
        )
        auction_bond_title_tips.setTextColor(
            resources.getColor(
                if (auctionBond.orderState ==
                    2
                ) R.color.custom_red else R.color.custom_green
            )
        )
        auction_bond_step_two.setTextColor(
            resources.getColor(
                if (auctionBond.orderState ==
                    2
                ) R.color.custom_red else R.color.custom_green
            )
        )
        auction_bond_name.text = auctionBond.pName
        auction_bond_total.text = "保证金金额：${auctionBond.totalMoney}元"
        auction_bond_step_one.text = "缴纳成功  ¥${auctionBond.totalMoney}"
        // The pay time is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy.MM.dd HH:mm", so the
        // seconds are dropped. payType 5 names diamonds, 1 WeChat, and any other value Alipay.
        auction_bond_step_one_tips.text = "${TimeUtils.date2String(TimeUtils.string2Date(auctionBond.payBondTime,
            "yyyy-MM-dd " +
                    "HH:mm:ss"), "yyyy.MM.dd HH:mm")}\n${if (auctionBond.payType
            ==
            5
        ) "钻石" else if (auctionBond.payType == 1) "微信" else "支付宝"}缴纳"
        GlideArms.with(activity).load(auctionBond.coverPic).into(auction_bond_pic)
        if (auctionBond.orderState == 2) {
            auction_bond_title_tips.text = "保证金扣除"
            auction_bond_step_two.text = "保证金扣除  ¥${auctionBond.totalMoney}"
            auction_bond_step_two_tips.text =
                "${TimeUtils.date2String(
                    TimeUtils.string2Date(
                        auctionBond.returnBondTime, "yyyy-MM-dd HH:mm:ss"
                    ), "yyyy.MM.dd HH:mm"
                )}"
        } else if (auctionBond.state == 3) {
            auction_bond_title_tips.text = "保证金释放成功"
            auction_bond_step_two.text = "释放成功  ¥${auctionBond.totalMoney}"
            auction_bond_step_two_tips.text = "${TimeUtils.date2String(
                TimeUtils.string2Date(auctionBond.returnBondTime, "yyyy-MM-dd HH:mm:ss"),
                "yyyy.MM.dd HH:mm"
            )}\n已退回${if (auctionBond.payType == 5) "钻石" else if (auctionBond.payType ==
                    1
            ) "微信" else "支付宝"}"
        } else {
            // No return time exists yet, so a fixed waiting message stands in for the date line.
            auction_bond_title_tips.text = "保证金释放中"
            auction_bond_step_two.text = "释放中  ¥${auctionBond.totalMoney}"
            auction_bond_step_two_tips.text = "我们将在1-2个工作日内退回"
        }
    }
}
