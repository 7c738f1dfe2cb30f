/*
 * Returns the result of a CommonResponse, letting an RxJava map step unwrap an AuctionDetail for
 * the auction subscribers.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail

import io.reactivex.functions.Function

object PageUtilsJumpAuctionMapper : Function<CommonResponse<AuctionDetail>, AuctionDetail> {
    override fun apply(response: CommonResponse<AuctionDetail>): AuctionDetail {
        return response.result
    }
}
