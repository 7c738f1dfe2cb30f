/*
 * Declares the view and model contract for the studio screen. The view reports whether loading
 * finished and supplies a fragment manager. The model returns studio categories and a page of
 * studio details as observables.
 */
package com.dralania.mokeng.module.studio.di

import androidx.fragment.app.FragmentManager

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.StudioCategory
import com.dralania.mokeng.app.data.entity.StudioDetail

import io.reactivex.Observable

interface MallStudioContract {
    interface View : IView {
        /**
         * The presenter passes true when a page came back shorter than the page size, and false
         * after an error.
         */
        fun hideLoading(complete: Boolean)
        fun getSupportFragmentManage(): FragmentManager
    }

    interface Model : IModel {
        fun studioCategoryList(): Observable<List<StudioCategory>>
        fun studioList(map: Map<String, Any>): Observable<List<StudioDetail>>
    }
}
