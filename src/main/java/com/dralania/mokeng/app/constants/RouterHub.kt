package com.dralania.mokeng.app.constants

import com.dralania.mokeng.app.constant.Constants

/**
 * Route paths used by the trans/spot product screen; the values are those of Constants.PageRouter.
 */
object RouterHub {
    // buy-demand detail, opened with KEY_OBJECT
    const val PAGE_BUY_DEMAND_DETAIL = Constants.PageRouter.Product_BuyDemand_Detail

    // price editing of an own listing, opened with KEY_NAME, KEY_ID and KEY_TYPE
    const val MINE_UPDATE_PRICE = Constants.PageRouter.Product_Price
}
