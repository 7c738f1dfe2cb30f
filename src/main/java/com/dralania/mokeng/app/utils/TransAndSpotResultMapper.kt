/*
 * Unwraps a CommonResponse into its TransAndSpot result, as an RxJava Function for use in map.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.TransAndSpot

import io.reactivex.functions.Function

object TransAndSpotResultMapper : Function<CommonResponse<TransAndSpot>, TransAndSpot> {
    override fun apply(response: CommonResponse<TransAndSpot>): TransAndSpot =  response.result

}
