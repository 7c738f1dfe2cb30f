/*
 * Defines the address screen's MVP contract. The model provides the whole address list as an
 * Observable, and the view receives a single chosen AddressInfo through resultInfo.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.AddressInfo
import io.reactivex.Observable

/**
 * ================================
 * 收货地址
 * ================================
 */
interface MineAddressContract {
    interface View : IView {
        fun resultInfo(addressInfo: AddressInfo)
    }

    interface Model : IModel {
        /**
         * 收货地址列表
         */
        fun addressList(): Observable<MutableList<AddressInfo>>

    }
}
