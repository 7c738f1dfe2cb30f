/*
 * Dagger component for the login activity. AppComponent supplies shared objects and LoginModule
 * binds the model. The Builder takes the view before build(), and inject fills LoginActivity.
 */
package com.dralania.mokeng.module.login.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.login.LoginActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [LoginModule::class],
    dependencies = [AppComponent::class]
)
interface LoginComponent {
    fun inject(activity: LoginActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: LoginContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): LoginComponent
    }
}
