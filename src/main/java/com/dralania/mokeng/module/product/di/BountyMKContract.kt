/*
 * Declares the view and model roles of the bounty page's MVP pattern. The view exposes its
 * fragment manager and receives a loaded detail with a flag, a want result and an end-of-loading
 * signal carrying a completion flag. The model returns Observables for detail, records, share text
 * and want registration, each keyed by an id or a query map.
 */
package com.dralania.mokeng.module.product.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.LuckDetail
import com.dralania.mokeng.app.data.entity.LuckRecord
import io.reactivex.Observable

interface BountyMKContract {
    interface View : IView {
        fun getSupportFragmentManage(): FragmentManager

        fun updateDetail(detail: LuckDetail, fragment: Boolean)

        fun wantResult(result: Int)

        fun hideLoading(complete: Boolean)
    }

    interface Model : IModel {
        fun luckDetail(pId: String): Observable<LuckDetail>

        fun luckRecord(map: Map<String, Any>): Observable<List<LuckRecord>>

        fun shareWord(targetId: String, type: Int): Observable<String>

        fun addWant(targetId: String, type: Int): Observable<Int>
    }
}
