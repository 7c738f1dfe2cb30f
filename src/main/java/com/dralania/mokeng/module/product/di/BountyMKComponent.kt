/*
 * Dagger component for BountyMKActivity, combining the two listed modules with AppComponent into
 * an activity-scoped graph, one per build.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.product.BountyMKActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [BountyMKModule::class, BountyMKModule1::class],
    dependencies = [AppComponent::class]
)
interface BountyMKComponent {
    fun inject(activity: BountyMKActivity)

    @Component.Builder
    interface Builder {
        // The passed instance is what this graph supplies wherever BountyMKContract.View is
        // needed.
        @BindsInstance
        fun view(view: BountyMKContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): BountyMKComponent
    }
}
