/*
 * Dagger component for WebActivity, built from WebModule and AppComponent in an activity-scoped
 * graph.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.web.WebActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [WebModule::class],
    dependencies = [AppComponent::class]
)
interface WebComponent {
    fun inject(activity: WebActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: WebContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        // Requires both the view and appComponent setters to have been called; otherwise it
        // throws.
        fun build(): WebComponent
    }
}
