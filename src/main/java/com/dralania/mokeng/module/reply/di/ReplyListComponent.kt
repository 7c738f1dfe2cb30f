/*
 * Dagger component for ReplyListActivity, joining the two listed modules and AppComponent in one
 * activity-scoped graph.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.reply.ReplyListActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [ReplyListModule::class, ReplyListModule1::class],
    dependencies = [AppComponent::class]
)
interface ReplyListComponent {
    fun inject(activity: ReplyListActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: ReplyListContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        // Fails with an exception if the view or appComponent setter was skipped before this call.
        fun build(): ReplyListComponent
    }
}
