/*
 * Dagger module that supplies OrderDetailModel wherever OrderDetailContract.Model is injected.
 */
package com.dralania.mokeng.module.sell.di

import dagger.Binds
import dagger.Module

@Module
abstract class OrderDetailModule {

    @Binds
    abstract fun bindModel(model: OrderDetailModel): OrderDetailContract.Model

}
