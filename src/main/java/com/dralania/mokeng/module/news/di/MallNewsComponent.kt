/*
 * Dagger component that injects MallNewsFragment at activity scope, built from AppComponent plus
 * MallNewsModule and MallNewsModule2.
 */
package com.dralania.mokeng.module.news.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.news.MallNewsFragment
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [MallNewsModule::class, MallNewsModule2::class],
    dependencies = [AppComponent::class]
)
interface MallNewsComponent {
    fun inject(fragment: MallNewsFragment)

    @Component.Builder
    interface Builder {
        // Binds the given view as MallNewsContract.View; build() needs both it and appComponent
        // set first.
        @BindsInstance
        fun view(view: MallNewsContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): MallNewsComponent
    }
}
