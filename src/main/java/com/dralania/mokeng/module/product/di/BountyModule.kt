/*
 * Dagger module that supplies BountyModel wherever BountyContract.Model is injected.
 */
package com.dralania.mokeng.module.product.di

import dagger.Binds
import dagger.Module

@Module
abstract class BountyModule {

    @Binds
    abstract fun bindModel(model: BountyModel): BountyContract.Model

}
