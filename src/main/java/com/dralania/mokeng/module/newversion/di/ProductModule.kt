/*
 * Binds ProductModel as the ProductContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.newversion.di

import dagger.Binds
import dagger.Module

@Module
abstract class ProductModule {

    @Binds
    abstract fun bindModel(model: ProductModel): ProductContract.Model

}
