/*
 * Binds AddressPickModel as the AddressPickContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.mine.di

import dagger.Binds
import dagger.Module

@Module
abstract class AddressPickModule {

    @Binds
    abstract fun bindModel(model: AddressPickModel): AddressPickContract.Model

}
