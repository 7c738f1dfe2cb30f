/*
 * Dagger component for the auction activity's scope. It depends on AppComponent and merges the
 * bindings of AuctionModule and AuctionModule2. Its Builder takes the view instance before
 * build(), and inject fills AuctionActivity.
 */
package com.dralania.mokeng.module.auction.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.auction.AuctionActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [AuctionModule::class, AuctionModule2::class],
    dependencies = [AppComponent::class]
)
interface AuctionComponent {
    fun inject(activity: AuctionActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: AuctionContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): AuctionComponent
    }
}
