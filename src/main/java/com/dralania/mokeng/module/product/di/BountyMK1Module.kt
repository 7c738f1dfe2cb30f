/*
 * Binds BountyMK1Model as the implementation Dagger injects for the contract's Model interface.
 */
package com.dralania.mokeng.module.product.di

import dagger.Binds
import dagger.Module

@Module
abstract class BountyMK1Module {

    @Binds
    abstract fun bindModel(model: BountyMK1Model): BountyMK1Contract.Model

}
