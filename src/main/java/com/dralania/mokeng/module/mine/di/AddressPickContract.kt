/*
 * MVP contract for the address pick screen: the model lists, deletes and updates addresses as
 * RxJava Observables, and the view receives the AddressInfo picked.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.AddressInfo
import io.reactivex.Observable

interface AddressPickContract {
    interface View : IView {
        /**
         * Receives the address the user picked from the list.
         */
        fun resultInfo(addressInfo: AddressInfo)
    }

    interface Model : IModel {
        fun addressList(): Observable<MutableList<AddressInfo>>
        fun addressDelete(id: String): Observable<Boolean>
        fun addressUpdate(map: Map<String, Any>): Observable<Boolean>
    }
}
