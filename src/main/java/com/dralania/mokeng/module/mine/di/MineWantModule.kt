/*
 * Binds MineWantModel as the MineWantContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.mine.di

import dagger.Binds
import dagger.Module

@Module
abstract class MineWantModule {

    @Binds
    abstract fun bindModel(model: MineWantModel): MineWantContract.Model

}
