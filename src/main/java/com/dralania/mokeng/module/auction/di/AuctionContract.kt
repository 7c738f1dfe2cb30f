/*
 * Declares the contract for the auction screen. View receives the loaded AuctionDetail and the
 * reminder state. Model lists the network calls a presenter can chain from, each an RxJava
 * Observable that emits a detail, an Int or a Boolean result. These cover detail, want, reply,
 * praise, transfer info, reminder and off-shelf.
 */
package com.dralania.mokeng.module.auction.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.OrderTransferDetail
import com.dralania.mokeng.app.data.entity.newversion.AuctionDetail
import io.reactivex.Observable

interface AuctionContract {
    interface View : IView {
        fun updateDetail(detail: AuctionDetail)

        /**
         * Receives the Int that auctionRemind emits; 1 means the reminder is now set.
         */
        fun updateRemind(remind: Int)
    }

    interface Model : IModel {
        fun auctionDetail(id: String): Observable<AuctionDetail>
        fun addWant(pId: String): Observable<Int>
        fun replyDelete(id: String): Observable<Boolean>
        fun replyAdd(map: Map<String, Any>): Observable<Boolean>
        fun dynamicPraise(map: Map<String, Any>): Observable<Boolean>
        fun productTransferInfo(id: String): Observable<OrderTransferDetail>
        fun auctionRemind(targetId: String, type: Int): Observable<Int>
        fun auctionOffShelves(id: String): Observable<Boolean>
    }
}
