/*
 * Unwraps a CommonResponse into its AuctionBond2 result as an RxJava Function, so it fits a map
 * step ahead of a subscriber.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond2

import io.reactivex.functions.Function

object PageUtilsJumpAuctionBond2Mapper : Function<CommonResponse<AuctionBond2>, AuctionBond2> {
    override fun apply(response: CommonResponse<AuctionBond2>): AuctionBond2 {
        return response.result
    }
}
