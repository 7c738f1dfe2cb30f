/*
 * MVP contract for the news feed: the model fetches news pages, adds praise and records actions,
 * each from a parameter map as an Observable; the view ends paging.
 */
package com.dralania.mokeng.module.news.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.NewsInfo
import io.reactivex.Observable

interface MallNewsContract {
    interface View : IView {
        /**
         * Ends refresh/load-more; true when no more pages follow.
         */
        fun hideLoading(complete: Boolean)
    }

    interface Model : IModel {
        fun getNewsList(map: Map<String, Any>): Observable<List<NewsInfo>>
        fun addPraise(map: Map<String, Any>): Observable<Boolean>
        fun actionRecord(map: Map<String, Any>): Observable<Void>
    }
}
