/*
 * Dagger component that injects ProtoListFragment at activity scope, built from AppComponent plus
 * ProtoListModule and ProtoListModule2.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.newversion.ProtoListFragment
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [ProtoListModule::class, ProtoListModule2::class],
    dependencies = [AppComponent::class]
)
interface ProtoListComponent {
    fun inject(fragment: ProtoListFragment)

    @Component.Builder
    interface Builder {
        // Binds the given view as ProtoListContract.View; build() needs both it and appComponent
        // set first.
        @BindsInstance
        fun view(view: ProtoListContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): ProtoListComponent
    }
}
