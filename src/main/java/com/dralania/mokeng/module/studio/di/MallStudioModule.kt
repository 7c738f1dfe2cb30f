/*
 * Dagger module that supplies MallStudioModel wherever MallStudioContract.Model is injected.
 */
package com.dralania.mokeng.module.studio.di

import dagger.Binds
import dagger.Module

@Module
abstract class MallStudioModule {

    @Binds
    abstract fun bindModel(model: MallStudioModel): MallStudioContract.Model

}
