/*
 * Dagger component injecting OrderDetailSellActivity from OrderDetailModule and AppComponent, with
 * one activity-scoped graph per built component.
 */
package com.dralania.mokeng.module.sell.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.sell.OrderDetailSellActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [OrderDetailModule::class],
    dependencies = [AppComponent::class]
)
interface OrderDetailComponent {
    fun inject(activity: OrderDetailSellActivity)

    @Component.Builder
    interface Builder {
        // Whatever instance is passed becomes the OrderDetailContract.View that this graph hands
        // out.
        @BindsInstance
        fun view(view: OrderDetailContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): OrderDetailComponent
    }
}
