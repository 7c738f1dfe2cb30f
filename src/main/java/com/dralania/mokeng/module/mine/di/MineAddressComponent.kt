/*
 * Dagger component that injects MineAddressActivity at activity scope, built from AppComponent
 * plus MineAddressModule and MineAddressModule1.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.mine.MineAddressActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [MineAddressModule::class, MineAddressModule1::class],
    dependencies = [AppComponent::class]
)
interface MineAddressComponent {
    fun inject(activity: MineAddressActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as MineAddressContract.View; build() needs both it and appComponent
        // set first.
        @BindsInstance
        fun view(view: MineAddressContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): MineAddressComponent
    }
}
