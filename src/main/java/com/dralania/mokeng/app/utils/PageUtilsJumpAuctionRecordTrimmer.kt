/*
 * Cuts an AuctionDetail's recordList down to its first five entries in place and sets recordMore
 * when anything was cut, then returns the same instance.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail

import io.reactivex.functions.Function

object PageUtilsJumpAuctionRecordTrimmer : Function<AuctionDetail, AuctionDetail> {
    override fun apply(detail: AuctionDetail): AuctionDetail {
        // With 8 records, the loop removes the last three and sets recordMore to true. A null list
        // or one of five or fewer entries is left as is, and recordMore is left unchanged.
        if (!detail.recordList.isNullOrEmpty() && detail.recordList.size > 5) {
            detail.recordMore = true
            while (detail.recordList.size > 5) {
                detail.recordList.removeAt(detail.recordList.size - 1)
            }
        }
        return detail
    }
}
