/*
 * Declares the buy-demand order screen's MVP contract. The View receives share, coupon-amount and
 * address updates. The Model exposes order submission, a money query, the address list, the
 * express charge, a coupon amount and Alipay or WeChat Pay signing, all as Observables.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.app.data.entity.CouponAmount
import com.dralania.mokeng.app.data.entity.Express
import com.dralania.mokeng.app.data.entity.OrderReturn
import com.dralania.mokeng.app.data.entity.UserInfo
import com.dralania.mokeng.app.pay.WeChatPayModel

import io.reactivex.Observable

interface BuyDemandOrderContract {

    interface View : IView {

        fun productShare()

        /**
         * changeUseMoney defaults to false, so callers that omit it get false.
         */
        fun updateCouponMoney(userInfo: UserInfo, couponAmount: CouponAmount, changeUseMoney: Boolean=false)

        /**
         * The address is nullable, so implementations must handle the case where no address is
         * available.
         */
        fun updateAddress(address: AddressInfo?)

    }

    interface Model : IModel{

        fun buyDemandOrderSubmit(map: Map<String, Any>): Observable<OrderReturn>

        fun getMoney(): Observable<Any>

        fun addressList(): Observable<MutableList<AddressInfo>>

        fun expressMoney(map: Map<String, Any>): Observable<Express>

        fun couponAmount(map: Map<String, Any>): Observable<Any>

        fun aliPaySign(orderId:String): Observable<String>

        fun wePaySign(orderId:String):Observable<WeChatPayModel>

    }

}
