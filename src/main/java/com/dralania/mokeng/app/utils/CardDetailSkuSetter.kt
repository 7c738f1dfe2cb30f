/*
 * Writes the given id into skuId on each CardDetail in a stream and returns that same object.
 */
package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.data.entity.newversion.CardDetail

import io.reactivex.functions.Function

internal class CardDetailSkuSetter(val id : String) : Function<CardDetail, CardDetail> {

    override fun apply(info: CardDetail): CardDetail {
        info.skuId = id
        return info
    }

}
