/*
 * Declares the view and model interfaces for one screen. The View receives address, deposit,
 * express and coupon updates. The Model exposes network calls as RxJava Observables.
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

interface OperateBalanceContract {
    interface View : IView {
        /**
         * The address is nullable, so implementations must handle the case where none is supplied.
         */
        fun updateAddress(address: AddressInfo?)
        fun updateDeposit(deposit: Int)
        fun updateExpress(express: Express)
        /**
         * changeUseMoney defaults to false, so callers may pass only the user and coupon data.
         * Overrides inherit this default.
         */
        fun updateCouponMoney(userInfo: UserInfo, couponAmount: CouponAmount, changeUseMoney: Boolean = false)
        fun productShare()
    }

    interface Model : IModel {
        fun getMoney(): Observable<Any>
        fun expressMoney(map: Map<String, Any>): Observable<Express>
        fun couponAmount(map: Map<String, Any>): Observable<Any>
        fun addressList(): Observable<MutableList<AddressInfo>>
        fun orderSupplement(map: Map<String, Any>): Observable<OrderReturn>
        /**
         * Takes only pId. The implementation below always sends a fixed second argument of 0.
         */
        fun orderDepositVisible(pId: String): Observable<Int>
        fun aliPaySign(orderId: String): Observable<String>
        fun wePaySign(orderId: String): Observable<WeChatPayModel>
    }
}
