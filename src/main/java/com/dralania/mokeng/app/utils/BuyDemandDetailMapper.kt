/*
 * Unwraps a CommonResponse to its BuyDemandDetail result, as an RxJava Function for a stream's map
 * step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.BuyDemandDetail

import io.reactivex.functions.Function

internal object BuyDemandDetailMapper : Function<CommonResponse<BuyDemandDetail>, BuyDemandDetail> {

    override fun apply(info: CommonResponse<BuyDemandDetail>): BuyDemandDetail {
        // No other field of the response is read.
        return info.result
    }

}
