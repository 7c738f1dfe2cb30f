/*
 * Dagger component for WebGameActivity, combining WebGameModule and AppComponent. Scoped bindings
 * live as long as the component.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.web.WebGameActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [WebGameModule::class],
    dependencies = [AppComponent::class]
)
interface WebGameComponent {
    fun inject(activity: WebGameActivity)

    @Component.Builder
    interface Builder {
        // Supplies the passed instance wherever this graph needs WebGameContract.View.
        @BindsInstance
        fun view(view: WebGameContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): WebGameComponent
    }
}
