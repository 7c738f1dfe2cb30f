/*
 * Unwraps a list response into its result field for the fragment's item list.
 */
package com.dralania.mokeng.module.lucky

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckListInfo

import io.reactivex.functions.Function

object LuckListMapper : Function<CommonResponse<LuckListInfo>, LuckListInfo> {
    override fun apply(response: CommonResponse<LuckListInfo>): LuckListInfo {
        return response.result
    }
}
