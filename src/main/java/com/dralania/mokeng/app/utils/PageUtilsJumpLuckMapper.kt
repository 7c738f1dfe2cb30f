/*
 * Returns the result of a CommonResponse, so an RxJava map step can hand a bare LuckDetail to the
 * Luck subscribers.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckDetail

import io.reactivex.functions.Function

object PageUtilsJumpLuckMapper : Function<CommonResponse<LuckDetail>, LuckDetail> {
    override fun apply(response: CommonResponse<LuckDetail>): LuckDetail {
        return response.result
    }
}
