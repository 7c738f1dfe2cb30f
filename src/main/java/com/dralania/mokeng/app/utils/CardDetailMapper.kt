/*
 * Unwraps a CommonResponse to its CardDetail result, as an RxJava Function for a stream's map
 * step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.CardDetail

import io.reactivex.functions.Function

internal object CardDetailMapper : Function<CommonResponse<CardDetail>, CardDetail> {

    override fun apply(info: CommonResponse<CardDetail>): CardDetail {
        // No other field of the response is read.
        return info.result
    }

}
