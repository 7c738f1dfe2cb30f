/*
 * Dagger module that supplies WebFragmentModel wherever WebFragmentContract.Model is injected.
 */
package com.dralania.mokeng.module.web.di

import dagger.Binds
import dagger.Module

@Module
abstract class WebFragmentModule {

    @Binds
    abstract fun bindModel(model: WebFragmentModel): WebFragmentContract.Model

}
