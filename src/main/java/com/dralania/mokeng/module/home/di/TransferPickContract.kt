/*
 * The view adds nothing to IView. The model loads transfer lists either unfiltered or for a given
 * protoId.
 */
package com.dralania.mokeng.module.home.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.TransferInfo
import io.reactivex.Observable

interface TransferPickContract {
    interface View : IView

    interface Model : IModel {
        fun transferList(): Observable<MutableList<TransferInfo>>
        fun transferList(protoId: String): Observable<MutableList<TransferInfo>>
    }
}
