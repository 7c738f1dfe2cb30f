/*
 * Shows the bond record of one auction item, received through the router as an AuctionBond2 under
 * "KEY_OBJECT". initData first fills the parts every state shares: the title, name, amount, cover
 * image and the paid step with its time and payment method. It then reads state to pick the second
 * step's title, colours, dot drawable, time and whether the extra tip shows. Any state outside 2
 * to 6 shows a toast and closes the screen. Every time shown is parsed as "yyyy-MM-dd HH:mm:ss"
 * and printed as "yyyy.MM.dd HH:mm", which drops the seconds and uses dots in the date.
 */
package com.dralania.mokeng.module.auction

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond2
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.TimeUtils
import kotlinx.android.synthetic.main.auction_activity_bond.*

@Route(path = "/PAGE/auction/bond2")
class AuctionBond2Activity : MySupportActivity<IPresenter>() {
    // Must be injected before initData reads it; as a lateinit property it throws if read while
    // still unset.
    @Autowired(name = "KEY_OBJECT")
    lateinit var auctionBond: AuctionBond2

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.auction_activity_bond
    }

    override fun initData(savedInstanceState: Bundle?) {
        header_title.text = getString(R.string.auction_bond_detail)
        header_left.setOnClickListener { finish() }
        auction_bond_name.text = auctionBond.pName
        auction_bond_total.text = "保证金金额：${auctionBond.bondPrice}元"
        GlideArms.with(activity as FragmentActivity).load(auctionBond.coverPic).into(auction_bond_pic)
        auction_bond_step_one.text = "缴纳成功  ¥${auctionBond.bondPrice}"
        // The payment time and the payment method go on two lines in the same tip.
        auction_bond_step_one_tips.text = "${TimeUtils.date2String(TimeUtils.string2Date(auctionBond.payBondTime, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd HH:mm")}\n${auctionBond.bondPayType}缴纳"
        // States 2, 5 and 6 are released bonds, 3 is a deducted bond and 4 is still held. Only 3
        // uses red and the red dot drawable; the others use green.
        when (auctionBond.state) {
            2 -> {
                auction_bond_title.text = "买家超时未付款"
                auction_bond_title_tips.text = "保证金释放成功"
                auction_bond_title_tips.setTextColor(resources!!.getColor(R.color.custom_green))
                circle2.setBackgroundResource(R.drawable.shape_circle_1bc088)
                auction_bond_step_two.text = "释放成功  ¥${auctionBond.bondPrice}"
                auction_bond_step_two.setTextColor(resources!!.getColor(R.color.custom_green))
                // The released states 2, 5 and 6 all show returnBondTime followed by the method
                // the bond was paid with, since it is refunded the same way.
                auction_bond_step_two_tips.text = "${TimeUtils.date2String(TimeUtils.string2Date(auctionBond.returnBondTime, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd HH:mm")}\n已退回${auctionBond.bondPayType}"
                // The extra tip is shown only in the released states 2, 5 and 6 and hidden in 3
                // and 4.
                auction_bond_tips.visibility = View.VISIBLE
            }
            3 -> {
                auction_bond_title.text = "订单超时未发货"
                auction_bond_title_tips.text = "保证金扣除"
                auction_bond_title_tips.setTextColor(resources!!.getColor(R.color.custom_red))
                circle2.setBackgroundResource(R.drawable.shape_circle_dd1a1a)
                auction_bond_step_two.text = "保证金扣除  ¥${auctionBond.bondPrice}"
                auction_bond_step_two.setTextColor(resources!!.getColor(R.color.custom_red))
                // A deducted bond shows only bondDeduTime, with no payment method line because
                // nothing is returned.
                auction_bond_step_two_tips.text = "${TimeUtils.date2String(TimeUtils.string2Date(auctionBond.bondDeduTime, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd HH:mm")}"
                auction_bond_tips.visibility = View.GONE
            }
            4 -> {
                auction_bond_title.text = "等待买家确认收货"
                auction_bond_title_tips.text = "买家确认收货后将退回保证金"
                auction_bond_title_tips.setTextColor(resources!!.getColor(R.color.custom_green))
                circle2.setBackgroundResource(R.drawable.shape_circle_1bc088)
                auction_bond_step_two.text = "等待释放  ¥${auctionBond.bondPrice}"
                auction_bond_step_two.setTextColor(resources!!.getColor(R.color.custom_green))
                // State 4 has no release time yet, so the tip is a fixed message instead of a
                // formatted time.
                auction_bond_step_two_tips.text = "我们将在1-2个工作日内退回"
                auction_bond_tips.visibility = View.GONE
            }
            5 -> {
                auction_bond_title.text = "商品已成交"
                auction_bond_title_tips.text = "保证金释放成功"
                auction_bond_title_tips.setTextColor(resources!!.getColor(R.color.custom_green))
                circle2.setBackgroundResource(R.drawable.shape_circle_1bc088)
                auction_bond_step_two.text = "释放成功  ¥${auctionBond.bondPrice}"
                auction_bond_step_two.setTextColor(resources!!.getColor(R.color.custom_green))
                auction_bond_step_two_tips.text = "${TimeUtils.date2String(TimeUtils.string2Date(auctionBond.returnBondTime, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd HH:mm")}\n已退回${auctionBond.bondPayType}"
                auction_bond_tips.visibility = View.VISIBLE

            }
            6 -> {
                auction_bond_title.text = "商品已流拍"
                auction_bond_title_tips.text = "保证金释放成功"
                auction_bond_title_tips.setTextColor(resources!!.getColor(R.color.custom_green))
                circle2.setBackgroundResource(R.drawable.shape_circle_1bc088)
                auction_bond_step_two.text = "释放成功  ¥${auctionBond.bondPrice}"
                auction_bond_step_two.setTextColor(resources!!.getColor(R.color.custom_green))
                auction_bond_step_two_tips.text = "${TimeUtils.date2String(TimeUtils.string2Date(auctionBond.returnBondTime, "yyyy-MM-dd HH:mm:ss"), "yyyy.MM.dd HH:mm")}\n已退回${auctionBond.bondPayType}"
                auction_bond_tips.visibility = View.VISIBLE
            }
            else -> {
                // For an unknown state, the screen closes rather than keep the half-filled layout.
                showToast(this, R.string.incorrect_status)
                finish()
            }
        }

    }
}
