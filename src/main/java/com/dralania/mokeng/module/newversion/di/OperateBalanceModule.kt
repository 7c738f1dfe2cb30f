/*
 * Binds OperateBalanceModel as the OperateBalanceContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.newversion.di

import dagger.Binds
import dagger.Module

@Module
abstract class OperateBalanceModule {

    @Binds
    abstract fun bindModel(model: OperateBalanceModel): OperateBalanceContract.Model

}
