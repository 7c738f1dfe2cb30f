/*
 * Activity-scoped Dagger component for BountyMK3Activity, built from BountyMK3Module and
 * BountyMK3Module1 on top of AppComponent. The builder binds the view instance; build it, then
 * call inject on the activity.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.product.BountyMK3Activity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [BountyMK3Module::class, BountyMK3Module1::class],
    dependencies = [AppComponent::class]
)
interface BountyMK3Component {
    fun inject(activity: BountyMK3Activity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: BountyMK3Contract.View): Builder

        fun appComponent(appComponent: AppComponent?): Builder

        fun build(): BountyMK3Component
    }
}
