/*
 * Dagger component for WebFragment, built from WebFragmentModule and AppComponent. Despite the
 * fragment target, it carries ActivityScope.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.web.WebFragment
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [WebFragmentModule::class],
    dependencies = [AppComponent::class]
)
interface WebFragmentComponent {
    fun inject(fragment: WebFragment)

    @Component.Builder
    interface Builder {
        // The given instance is what this graph injects as WebFragmentContract.View.
        @BindsInstance
        fun view(view: WebFragmentContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): WebFragmentComponent
    }
}
