/*
 * Ignores the response content and returns true, turning a CommonResponse<Void> into a Boolean
 * success flag.
 */
package com.dralania.mokeng.module.buy.part

import com.dralania.mokeng.app.data.entity.CommonResponse

import io.reactivex.functions.Function

internal object ODPartOrderFragmentOnClick4 : Function<CommonResponse<Void>, Boolean> {

    @Throws(Exception::class)
    override fun apply(response: CommonResponse<Void>): Boolean {
        return true
    }
}
