/*
 * Dagger component that injects BuyDemandOrderActivity at activity scope, using AppComponent and
 * BuyDemandOrderModule.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.mine.BuyDemandOrderActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [BuyDemandOrderModule::class],
    dependencies = [AppComponent::class]
)
interface BuyDemandOrderComponent {
    fun inject(activity: BuyDemandOrderActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as BuyDemandOrderContract.View; build() needs both it and
        // appComponent set first.
        @BindsInstance
        fun view(view: BuyDemandOrderContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): BuyDemandOrderComponent
    }
}
