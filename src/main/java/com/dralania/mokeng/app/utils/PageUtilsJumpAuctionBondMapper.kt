/*
 * Returns the result of a CommonResponse, so an RxJava map step can turn the wrapped AuctionBond
 * into a bare one.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.AuctionBond

import io.reactivex.functions.Function

object PageUtilsJumpAuctionBondMapper : Function<CommonResponse<AuctionBond>, AuctionBond> {
    override fun apply(response: CommonResponse<AuctionBond>): AuctionBond {
        return response.result
    }
}
