/*
 * Dagger component for WebWithLoginActivity, built from WebWithLoginModule and AppComponent into
 * an activity-scoped graph.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.web.WebWithLoginActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [WebWithLoginModule::class],
    dependencies = [AppComponent::class]
)
interface WebWithLoginComponent {
    fun inject(activity: WebWithLoginActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: WebWithLoginContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        // Throws unless the view and appComponent were both supplied before building.
        fun build(): WebWithLoginComponent
    }
}
