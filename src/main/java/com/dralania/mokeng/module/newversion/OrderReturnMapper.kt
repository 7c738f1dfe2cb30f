/*
 * Stateless Rx Function that returns the OrderReturn payload from a CommonResponse, unchanged, to
 * downstream subscribers.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.OrderReturn
import io.reactivex.functions.Function

internal object OrderReturnMapper : Function<CommonResponse<OrderReturn>, OrderReturn> {

    override fun apply(response: CommonResponse<OrderReturn>): OrderReturn {
        return response.result
    }
}
