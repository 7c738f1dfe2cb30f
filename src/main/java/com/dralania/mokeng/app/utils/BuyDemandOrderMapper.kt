/*
 * Unwraps a CommonResponse to its BuyDemandOrder result, as an RxJava Function for a stream's map
 * step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandOrder

import io.reactivex.functions.Function

internal object BuyDemandOrderMapper : Function<CommonResponse<BuyDemandOrder>, BuyDemandOrder> {

    override fun apply(info: CommonResponse<BuyDemandOrder>): BuyDemandOrder {
        // No other field of the response is read.
        return info.result
    }

}
