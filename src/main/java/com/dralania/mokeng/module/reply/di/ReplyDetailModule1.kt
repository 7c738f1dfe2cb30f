/*
 * Provides a new empty Reply list once per activity scope, so all injection points within that
 * scope share it.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.Reply
import dagger.Module
import dagger.Provides

@Module
class ReplyDetailModule1 {
    @ActivityScope
    @Provides
    fun provideList1(): MutableList<Reply> = ArrayList()

}
