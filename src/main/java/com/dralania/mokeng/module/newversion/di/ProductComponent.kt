/*
 * Dagger component that injects ProductActivity at activity scope, built from AppComponent plus
 * ProductModule and ProductModule2.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.newversion.ProductActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [ProductModule::class, ProductModule2::class],
    dependencies = [AppComponent::class]
)
interface ProductComponent {
    fun inject(activity: ProductActivity)

    @Component.Builder
    interface Builder {
        // Binds the given view as ProductContract.View; build() needs both it and appComponent set
        // first.
        @BindsInstance
        fun view(view: ProductContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): ProductComponent
    }
}
