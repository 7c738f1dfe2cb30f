/*
 * MVP contract for the want list: the model adds a want for pId and type, returning an Int, and
 * fetches HistoryBrowse pages from a query map.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import io.reactivex.Observable

interface MineWantContract {
    interface View : IView {
        /**
         * Ends refresh/load-more; true when the last page has been reached.
         */
        fun hideLoading(complete: Boolean)
    }

    interface Model : IModel {
        fun addWant(pId: String, type: Int): Observable<Int>
        fun wantList(map: Map<String, *>): Observable<List<HistoryBrowse>>
    }
}
