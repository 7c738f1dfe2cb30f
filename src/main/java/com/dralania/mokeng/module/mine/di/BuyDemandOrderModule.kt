/*
 * Binds BuyDemandOrderModel as the BuyDemandOrderContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.mine.di

import dagger.Binds
import dagger.Module

@Module
abstract class BuyDemandOrderModule {

    @Binds
    abstract fun bindModel(model: BuyDemandOrderModel): BuyDemandOrderContract.Model

}
