/*
 * Dagger component that injects OperateOrderActivity at activity scope, using AppComponent and
 * OperateOrderModule.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.newversion.OperateOrderActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [OperateOrderModule::class],
    dependencies = [AppComponent::class]
)
interface OperateOrderComponent {
    fun inject(activity: OperateOrderActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as OperateOrderContract.View; build() needs both it and
        // appComponent set first, then inject fills the activity.
        @BindsInstance
        fun view(view: OperateOrderContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): OperateOrderComponent
    }
}
