/*
 * Gives PageUtils short names for route paths, each a compile-time constant copied from
 * Constants.PageRouter, so a route is changed only there.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.constant.Constants

/**
 * Route paths PageUtils opens. The values are those of Constants.PageRouter that the
 * PageUtils* helper subscribers of this package open for the same jumps.
 */
object RouterHub {
    /**
     * Being const val, these values are inlined where they are used, so code compiled against them
     * must be rebuilt after Constants.PageRouter changes.
     */
    const val product_detail_1 = Constants.PageRouter.Product_Detail1
    const val product_luck_product = Constants.PageRouter.Product_Bounty_MK
    const val product_tree_product = Constants.PageRouter.Product_Bounty_MK3
    const val product_bid_detail = Constants.PageRouter.Auction
    /**
     * product_prev_bid_detail and product_bid_detail share the Auction route, so both open the
     * same page.
     */
    const val product_prev_bid_detail = Constants.PageRouter.Auction
    const val auction_subject = Constants.PageRouter.SubjectHome
    const val product_buy_demand_detail = Constants.PageRouter.Product_BuyDemand_Detail
    const val product_trans_and_spot = Constants.PageRouter.Product_TransAndSpot
    const val product_working_order = Constants.PageRouter.Product_Operate_Order
    const val product_bid_bond = Constants.PageRouter.AuctionBond
    const val order_buy_demand = Constants.PageRouter.Product_BuyDemand_Order
    const val auction_bond_confirm = Constants.PageRouter.AuctionBond2
    const val topic = Constants.PageRouter.Dynamic_Detail_Topic
    const val card_detail = Constants.PageRouter.BlindBox_Card
}
