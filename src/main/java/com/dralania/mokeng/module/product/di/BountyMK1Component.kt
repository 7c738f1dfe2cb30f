/*
 * Activity-scoped Dagger component for BountyMK1Activity. It builds the activity's graph from the
 * two bounty modules on top of the app-wide AppComponent.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.product.BountyMK1Activity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [BountyMK1Module::class, BountyMK1Module1::class],
    dependencies = [AppComponent::class]
)
interface BountyMK1Component {
    fun inject(activity: BountyMK1Activity)

    @Component.Builder
    interface Builder {
        // The view is bound as an instance, so the caller must supply it and appComponent before
        // calling build().
        @BindsInstance
        fun view(view: BountyMK1Contract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): BountyMK1Component
    }
}
