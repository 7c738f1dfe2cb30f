/*
 * Dagger module that supplies WebWithLoginModel wherever WebWithLoginContract.Model is injected.
 */
package com.dralania.mokeng.module.web.di

import dagger.Binds
import dagger.Module

@Module
abstract class WebWithLoginModule {

    @Binds
    abstract fun bindModel(model: WebWithLoginModel): WebWithLoginContract.Model

}
