/*
 * Unwraps a CommonResponse to its ProductDetail1 result, as an RxJava Function for a stream's map
 * step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.ProductDetail1

import io.reactivex.functions.Function

internal object ProductDetailMapper : Function<CommonResponse<ProductDetail1>, ProductDetail1> {

    override fun apply(info: CommonResponse<ProductDetail1>): ProductDetail1 {
        // No other field of the response is read.
        return info.result
    }

}
