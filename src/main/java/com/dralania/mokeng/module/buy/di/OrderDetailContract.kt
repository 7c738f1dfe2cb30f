/*
 * Declares what the order detail view is told and the model calls behind it: fetch an order by id,
 * update it from a parameter map, and confirm it. Each call returns an RxJava Observable.
 */
package com.dralania.mokeng.module.buy.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.OrderDetail
import io.reactivex.Observable

interface OrderDetailContract {
    interface View : IView {
        fun updateOrderDetail(detail: OrderDetail)

        /**
         * Receives the formatted countdown, e.g. "01 : 02 : 03".
         */
        fun updateTime(leftTime: String)

        fun showProperty()
    }

    interface Model : IModel {
        fun orderDetail(id: String): Observable<OrderDetail>
        fun orderUpdate(map: Map<String, Any>): Observable<Boolean>
        fun orderConfirm(id: String): Observable<Boolean>
    }
}
