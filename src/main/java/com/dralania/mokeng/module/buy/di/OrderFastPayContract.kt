package com.dralania.mokeng.module.buy.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.OrderMergeInfo
import io.reactivex.Observable

interface OrderFastPayContract {
    interface View : IView {
        /**
         * Number of selected products and the sum of their supplementMoney.
         */
        fun updateBottom(count: Int, money: Double)
    }

    interface Model : IModel {
        fun orderMerge(roleType: Int): Observable<List<OrderMergeInfo>>
    }
}
