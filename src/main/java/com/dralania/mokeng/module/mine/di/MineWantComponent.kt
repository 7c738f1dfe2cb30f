/*
 * Dagger component that injects MineWantActivity at activity scope, built from AppComponent plus
 * MineWantModule and MineWantModule1.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.mine.MineWantActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [MineWantModule::class, MineWantModule1::class],
    dependencies = [AppComponent::class]
)
interface MineWantComponent {
    fun inject(activity: MineWantActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as MineWantContract.View; build() needs both it and appComponent
        // set first.
        @BindsInstance
        fun view(view: MineWantContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): MineWantComponent
    }
}
