/*
 * Binds OperateOrderModel as the OperateOrderContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.newversion.di

import dagger.Binds
import dagger.Module

@Module
abstract class OperateOrderModule {

    @Binds
    abstract fun bindModel(model: OperateOrderModel): OperateOrderContract.Model

}
