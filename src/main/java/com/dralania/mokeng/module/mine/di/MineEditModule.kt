/*
 * Binds MineEditModel as the MineEditContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.mine.di

import dagger.Binds
import dagger.Module

@Module
abstract class MineEditModule {

    @Binds
    abstract fun bindModel(model: MineEditModel): MineEditContract.Model

}
