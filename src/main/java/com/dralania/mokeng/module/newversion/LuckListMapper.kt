/*
 * Unwraps a CommonResponse into its LuckListInfo result so it can serve as an RxJava map step,
 * with no checks on the response.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckListInfo
import io.reactivex.functions.Function

internal object LuckListMapper : Function<CommonResponse<LuckListInfo>, LuckListInfo> {
    override fun apply(response: CommonResponse<LuckListInfo>): LuckListInfo {
        return response.result
    }
}
