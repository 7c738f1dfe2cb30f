/*
 * Binds TransferPickModel as the injected TransferPickContract.Model.
 */
package com.dralania.mokeng.module.home.di

import dagger.Binds
import dagger.Module

@Module
abstract class TransferPickModule {

    @Binds
    abstract fun bindModel(model: TransferPickModel): TransferPickContract.Model

}
