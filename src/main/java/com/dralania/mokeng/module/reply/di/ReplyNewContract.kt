/*
 * Contract for posting a reply: a plain View and a Model whose replyAdd emits a Boolean.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.mvp.IModel
import com.jess.arms.mvp.IView
import io.reactivex.Observable

interface ReplyNewContract {
    interface View : IView

    interface Model : IModel {
        fun replyAdd(map: Map<String, Any>): Observable<Boolean>
    }
}
