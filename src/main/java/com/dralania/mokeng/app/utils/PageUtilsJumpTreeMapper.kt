/*
 * Returns the LuckDetail held in a CommonResponse, in the same way as PageUtilsJumpLuckMapper, for
 * use in the Tree subscribers' map step.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckDetail

import io.reactivex.functions.Function

object PageUtilsJumpTreeMapper : Function<CommonResponse<LuckDetail>, LuckDetail> {
    override fun apply(response: CommonResponse<LuckDetail>): LuckDetail {
        return response.result
    }
}
