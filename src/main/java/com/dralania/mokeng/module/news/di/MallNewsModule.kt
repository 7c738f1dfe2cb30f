/*
 * Binds MallNewsModel as the MallNewsContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.news.di

import dagger.Binds
import dagger.Module

@Module
abstract class MallNewsModule {

    @Binds
    abstract fun bindModel(model: MallNewsModel): MallNewsContract.Model

}
