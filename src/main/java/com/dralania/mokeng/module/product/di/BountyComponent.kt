/*
 * Dagger component for BountyActivity. Each build gives one activity-scoped graph, drawing on the
 * two listed modules and on AppComponent for app-wide bindings.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.product.BountyActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [BountyModule::class, BountyModule1::class],
    dependencies = [AppComponent::class]
)
interface BountyComponent {
    fun inject(activity: BountyActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: BountyContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        // Throws unless both view and appComponent were supplied before this call.
        fun build(): BountyComponent
    }
}
