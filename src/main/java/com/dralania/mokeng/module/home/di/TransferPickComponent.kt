/*
 * Dagger component for the transfer pick activity, built on AppComponent with the bindings of
 * TransferPickModule and TransferPickModule1. Its Builder binds the view instance, and inject
 * fills TransferPickActivity.
 */
package com.dralania.mokeng.module.home.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.home.TransferPickActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [TransferPickModule::class, TransferPickModule1::class],
    dependencies = [AppComponent::class]
)
interface TransferPickComponent {
    fun inject(activity: TransferPickActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: TransferPickContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): TransferPickComponent
    }
}
