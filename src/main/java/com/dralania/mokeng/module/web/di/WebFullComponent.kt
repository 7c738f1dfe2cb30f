/*
 * Dagger component for WebFullActivity, pairing WebFullModule with AppComponent in one
 * activity-scoped graph.
 */
package com.dralania.mokeng.module.web.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.web.WebFullActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [WebFullModule::class],
    dependencies = [AppComponent::class]
)
interface WebFullComponent {
    fun inject(activity: WebFullActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: WebFullContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        // Throws when the view or appComponent setter has not been called beforehand; otherwise
        // returns a new component.
        fun build(): WebFullComponent
    }
}
