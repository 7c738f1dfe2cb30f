/*
 * MVP contract for the Bounty screen. The Model wraps each request in an Rx Observable: detail,
 * paged records, share text, want and draw. The View takes the results, a FragmentManager and the
 * end-of-loading signal.
 */
package com.dralania.mokeng.module.product.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.LuckCongratulation
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord
import io.reactivex.Observable

interface BountyContract {
    interface View : IView {
        fun updateDetail(detail: LuckDetail)

        fun getSupportFragmentManage(): FragmentManager

        /**
         * Receives the Int that addWant emits.
         */
        fun wantResult(result: Int)

        /**
         * Ends refresh/load-more; true when the last page of records has been reached.
         */
        fun hideLoading(complete: Boolean)
    }

    interface Model : IModel {
        fun luckDetail(pId: String): Observable<LuckDetail>
        /**
         * Takes its parameters as a map, so the keys and paging values are chosen by the caller.
         */
        fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>>
        fun shareWord(targetId: String, type: Int): Observable<String>
        fun addWant(targetId: String, type: Int): Observable<Int>
        fun luckTry(pId: String): Observable<List<LuckCongratulation>>
    }
}
