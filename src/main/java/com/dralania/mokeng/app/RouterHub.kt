package com.dralania.mokeng.app

import com.dralania.mokeng.app.constant.Constants

/**
 * Route paths named in @Route annotations here; the values are those of Constants.PageRouter.
 */
object RouterHub {
    // BuyDemandHistoryActivity (one buy-demand order of the user), the path its callers build
    const val PAGE_BUY_DEMAND_HISTORY = Constants.PageRouter.Product_BuyDemand_Order
}
