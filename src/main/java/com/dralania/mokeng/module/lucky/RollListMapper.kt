/*
 * Unwraps a roll-list response into its result field for the fragment's animation queue.
 */
package com.dralania.mokeng.module.lucky

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.MoLiRoll

import io.reactivex.functions.Function

object RollListMapper : Function<CommonResponse<MutableList<MoLiRoll>>, List<MoLiRoll>> {
    override fun apply(response: CommonResponse<MutableList<MoLiRoll>>): List<MoLiRoll> {
        return response.result
    }
}
