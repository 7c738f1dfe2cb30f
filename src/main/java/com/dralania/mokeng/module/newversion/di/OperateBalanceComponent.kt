/*
 * Dagger component that injects OperateBalanceActivity at activity scope, using AppComponent and
 * OperateBalanceModule.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.newversion.OperateBalanceActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [OperateBalanceModule::class],
    dependencies = [AppComponent::class]
)
interface OperateBalanceComponent {
    fun inject(activity: OperateBalanceActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as OperateBalanceContract.View; build() needs both it and
        // appComponent set first, then inject fills the activity.
        @BindsInstance
        fun view(view: OperateBalanceContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): OperateBalanceComponent
    }
}
