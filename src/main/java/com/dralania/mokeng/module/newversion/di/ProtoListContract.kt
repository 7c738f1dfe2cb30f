/*
 * Defines the contract for a screen that loads a list of ProtoInfo from a parameter map. The model
 * returns an Observable of that list, and the view is told to hide loading with a completion flag.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo

import io.reactivex.Observable

interface ProtoListContract {

    interface View : IView {
        fun hideLoading(complete: Boolean)
    }

    interface Model : IModel {
        fun protoTypeList(map: Map<String, Any>): Observable<List<ProtoInfo>>
    }
}
