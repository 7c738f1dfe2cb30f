/*
 * Dagger component for ReplyDetailActivity, built from the two listed modules plus AppComponent,
 * with its bindings scoped to this one component instance.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.reply.ReplyDetailActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [ReplyDetailModule::class, ReplyDetailModule1::class],
    dependencies = [AppComponent::class]
)
interface ReplyDetailComponent {
    fun inject(activity: ReplyDetailActivity)

    @Component.Builder
    interface Builder {
        // Binds the given instance as ReplyDetailContract.View for everything this graph creates.
        @BindsInstance
        fun view(view: ReplyDetailContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        fun build(): ReplyDetailComponent
    }
}
