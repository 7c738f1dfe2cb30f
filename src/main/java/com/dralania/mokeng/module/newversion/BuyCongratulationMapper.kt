/*
 * Stateless Rx Function that unwraps a CommonResponse by returning its result unchanged, so
 * downstream observers receive only the MoLiRewardResult.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult
import io.reactivex.functions.Function

internal object BuyCongratulationMapper : Function<CommonResponse<MoLiRewardResult>, MoLiRewardResult> {
    override fun apply(response: CommonResponse<MoLiRewardResult>): MoLiRewardResult {
        return response.result
    }

}
