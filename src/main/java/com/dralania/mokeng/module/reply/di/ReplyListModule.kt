/*
 * Dagger module that supplies ReplyListModel wherever ReplyListContract.Model is injected.
 */
package com.dralania.mokeng.module.reply.di

import dagger.Binds
import dagger.Module

@Module
abstract class ReplyListModule {

    @Binds
    abstract fun bindModel(model: ReplyListModel): ReplyListContract.Model

}
