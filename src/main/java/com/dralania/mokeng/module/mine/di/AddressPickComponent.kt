/*
 * Dagger component that injects AddressPickActivity at activity scope, built from AppComponent
 * plus AddressPickModule and AddressPickModule1.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.mine.AddressPickActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [AddressPickModule::class, AddressPickModule1::class],
    dependencies = [AppComponent::class]
)
interface AddressPickComponent {
    fun inject(activity: AddressPickActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as AddressPickContract.View; build() needs both it and appComponent
        // set first.
        @BindsInstance
        fun view(view: AddressPickContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): AddressPickComponent
    }
}
