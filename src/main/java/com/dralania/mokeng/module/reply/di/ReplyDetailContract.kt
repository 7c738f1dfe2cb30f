/*
 * Declares the contract between the reply detail screen and its data layer: the View takes count
 * and loading callbacks and exposes a FragmentManager, while the Model returns an RxJava
 * Observable for each reply request.
 */
package com.dralania.mokeng.module.reply.di

import androidx.fragment.app.FragmentManager
import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import com.dralania.mokeng.app.data.entity.ReplyTotal
import io.reactivex.Observable

interface ReplyDetailContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View : IView {
        fun deleteCount(count: Int)
        fun updateCount()
        fun hideLoading(complete: Boolean)
        fun countPlus()
        /**
         * 获取 FragmentManager
         */
        fun getMyFragmentManager(): FragmentManager

    }

    //使用IModel层定义接口
    interface Model : IModel {
        fun replyAdd(map: Map<String, Any>): Observable<Boolean>
        fun replyChildren(map: Map<String, Any>): Observable<ReplyTotal>
        fun addPraise(map: Map<String, Any>): Observable<Boolean>
        /**
         * Unlike the other Model calls, deletion takes only the reply id instead of a parameter
         * map.
         */
        fun replyDelete(id: String): Observable<Boolean>

    }
}
