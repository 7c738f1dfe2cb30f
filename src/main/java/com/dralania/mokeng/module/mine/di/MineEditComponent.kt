/*
 * Dagger component that injects MineEditActivity at activity scope, using AppComponent and
 * MineEditModule.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.mine.MineEditActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [MineEditModule::class],
    dependencies = [AppComponent::class]
)
interface MineEditComponent {
    fun inject(activity: MineEditActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as MineEditContract.View; build() needs both it and appComponent
        // set first.
        @BindsInstance
        fun view(view: MineEditContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): MineEditComponent
    }
}
