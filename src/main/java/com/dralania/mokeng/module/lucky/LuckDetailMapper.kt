/*
 * Unwraps a detail response into its result field for the buy-detail stream.
 */
package com.dralania.mokeng.module.lucky

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckDetail

import io.reactivex.functions.Function

object LuckDetailMapper : Function<CommonResponse<LuckDetail>, LuckDetail> {
    override fun apply(response: CommonResponse<LuckDetail>): LuckDetail {
        // Runs on the main thread, because it comes after observeOn.
        return response.result
    }
}
