/*
 * Binds MineAddressModel as the MineAddressContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.mine.di

import dagger.Binds
import dagger.Module

@Module
abstract class MineAddressModule {

    @Binds
    abstract fun bindModel(model: MineAddressModel): MineAddressContract.Model

}
