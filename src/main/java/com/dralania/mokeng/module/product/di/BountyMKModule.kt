/*
 * Dagger module that supplies BountyMKModel wherever BountyMKContract.Model is injected.
 */
package com.dralania.mokeng.module.product.di

import dagger.Binds
import dagger.Module

@Module
abstract class BountyMKModule {

    @Binds
    abstract fun bindModel(model: BountyMKModel): BountyMKContract.Model

}
