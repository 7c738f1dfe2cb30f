/*
 * Stateless Rx Function that returns the LuckDetail payload from a CommonResponse, unchanged, to
 * downstream subscribers.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckDetail
import io.reactivex.functions.Function

internal object LuckDetailMapper : Function<CommonResponse<LuckDetail>, LuckDetail> {
    override fun apply(response: CommonResponse<LuckDetail>): LuckDetail {
        return response.result
    }
}
