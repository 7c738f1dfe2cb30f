/*
 * Gives Dagger an empty mutable list of Reply, kept as one instance per activity scope.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.Reply
import dagger.Module
import dagger.Provides

@Module
class ReplyListModule1 {


    @ActivityScope
    @Provides
    fun provideList1():MutableList<Reply>{
        return mutableListOf()
    }
}
