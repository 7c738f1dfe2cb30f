package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail

import io.reactivex.functions.Function

object PageUtilsJumpAuctionRecordTrimmer : Function<AuctionDetail, AuctionDetail> {
    override fun apply(it: AuctionDetail): AuctionDetail {
        // Keeps the first five records, trimming in place and flagging recordMore; eight records
        // leave five, three are untouched.
        if (!it.recordList.isNullOrEmpty() && it.recordList.size > 5) {
            it.recordMore = true
            while (it.recordList.size > 5) {
                it.recordList.removeAt(it.recordList.size - 1)
            }
        }
        return it
    }
}
