/*
 * Unwraps a CommonResponse to its TransAndSpot result, as an RxJava Function for a stream's map
 * step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot

import io.reactivex.functions.Function

internal object TransAndSpotMapper : Function<CommonResponse<TransAndSpot>, TransAndSpot> {

    override fun apply(info: CommonResponse<TransAndSpot>): TransAndSpot {
        // No other field of the response is read.
        return info.result
    }

}
