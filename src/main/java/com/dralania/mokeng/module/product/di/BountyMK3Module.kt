/*
 * Binds BountyMK3Model as the implementation Dagger injects wherever the contract's Model is
 * requested.
 */
package com.dralania.mokeng.module.product.di

import dagger.Binds
import dagger.Module

@Module
abstract class BountyMK3Module {

    @Binds
    abstract fun bindModel(model: BountyMK3Model): BountyMK3Contract.Model
}
