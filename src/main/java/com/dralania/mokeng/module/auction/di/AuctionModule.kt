/*
 * Binds AuctionModel as the injected AuctionContract.Model implementation.
 */
package com.dralania.mokeng.module.auction.di

import dagger.Binds
import dagger.Module

@Module
abstract class AuctionModule {

    @Binds
    abstract fun bindModel(model: AuctionModel): AuctionContract.Model

}
