/*
 * Declares the MVP contract for an order screen. Its View callbacks match
 * OperateBalanceContract's, and its Model adds order-creation and auction calls. Every Model
 * method returns an RxJava Observable, and the map-based requests take parameter maps built by the
 * caller.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.pay.WeChatPayModel

import io.reactivex.Observable

interface OperateOrderContract {
    interface View : IView {
        fun updateAddress(address: AddressInfo?)
        fun updateDeposit(deposit: Int)
        fun updateExpress(express: Express)
        fun updateCouponMoney(userInfo: UserInfo, couponAmount: CouponAmount, changeUseMoney: Boolean = false)
        fun productShare()
    }

    interface Model : IModel {
        /**
         * Takes an order id rather than a parameter map. It emits Any, so callers must cast the
         * value before use.
         */
        fun auctionCoupon(orderId: String): Observable<Any>
        fun getMoney(): Observable<Any>
        fun expressMoney(map: Map<String, Any>): Observable<Express>
        fun couponAmount(map: Map<String, Any>): Observable<Any>
        fun addressList(): Observable<MutableList<AddressInfo>>
        fun orderAdd(map: Map<String, Any>): Observable<OrderReturn>
        fun auctionOrder(map: Map<String, Any>): Observable<OrderReturn>
        /**
         * Unlike the balance contract, this passes the type through instead of fixing it at 0.
         */
        fun orderDepositVisible(pId: String, type: Int): Observable<Int>
        fun aliPaySign(orderId: String): Observable<String>
        fun wePaySign(orderId: String): Observable<WeChatPayModel>
        /**
         * Returns OrderReturn, like orderAdd and auctionOrder.
         */
        fun orderTransferAdd(map: Map<String, Any>): Observable<OrderReturn>
    }
}
