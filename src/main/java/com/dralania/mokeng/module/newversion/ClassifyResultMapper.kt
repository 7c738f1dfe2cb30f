/*
 * Stateless Rx Function that returns the product-type list held in a CommonResponse's result. It
 * is the same list instance, exposed to callers as a read-only List.
 */
package com.dralania.mokeng.module.newversion

import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.newversion.AuctionProductType
import io.reactivex.functions.Function

/**
 * 商品分类
 */
internal object ClassifyResultMapper : Function<CommonResponse<MutableList<AuctionProductType>>, List<AuctionProductType>> {
    override fun apply(response: CommonResponse<MutableList<AuctionProductType>>): List<AuctionProductType> {
        return response.result
    }
}
