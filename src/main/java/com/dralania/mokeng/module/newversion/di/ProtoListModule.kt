/*
 * Binds ProtoListModel as the ProtoListContract.Model implementation for this component.
 */
package com.dralania.mokeng.module.newversion.di

import dagger.Binds
import dagger.Module

@Module
abstract class ProtoListModule {

    @Binds
    abstract fun bindModel(model: ProtoListModel): ProtoListContract.Model

}
