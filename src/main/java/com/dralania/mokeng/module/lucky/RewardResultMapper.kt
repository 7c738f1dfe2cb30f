/*
 * Unwraps a reward response into its result field, after the null check in the fragment's filter.
 */
package com.dralania.mokeng.module.lucky

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.MoLiRewardResult

import io.reactivex.functions.Function

object RewardResultMapper : Function<CommonResponse<MoLiRewardResult>, MoLiRewardResult> {
    override fun apply(response: CommonResponse<MoLiRewardResult>): MoLiRewardResult {
        return response.result
    }
}
