/*
 * MVP contract for the reply list. The Model loads a page as ReplyTotal, adds praise and deletes
 * replies, each as an Rx Observable. The View ends loading and supplies a FragmentManager.
 */
package com.dralania.mokeng.module.reply.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.ReplyTotal
import io.reactivex.Observable

interface ReplyListContract {
    interface View : IView {
        /**
         * Ends refresh/load-more; true when the last page has been reached.
         */
        fun hideLoading(complete: Boolean)

        fun getMyFragmentManager(): FragmentManager
    }

    interface Model : IModel {
        fun replyList(map: Map<String, Any>): Observable<ReplyTotal>
        fun addPraise(map: Map<String, Any>): Observable<Boolean>
        fun replyDelete(id: String): Observable<Boolean>
    }
}
