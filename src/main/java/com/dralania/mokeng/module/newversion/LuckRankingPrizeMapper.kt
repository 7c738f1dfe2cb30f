/*
 * Extracts the prize list from a CommonResponse as an RxJava Function, returning the same result
 * list object typed as a read-only List.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.LuckRankingPrize
import io.reactivex.functions.Function

internal object LuckRankingPrizeMapper :
        Function<CommonResponse<MutableList<LuckRankingPrize>>, List<LuckRankingPrize>> {
    override fun apply(response: CommonResponse<MutableList<LuckRankingPrize>>): List<LuckRankingPrize> {
        return response.result
    }
}
