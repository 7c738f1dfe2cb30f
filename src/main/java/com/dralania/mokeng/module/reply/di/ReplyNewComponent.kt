/*
 * Dagger component for ReplyNewActivity, with a single module and AppComponent as its dependency,
 * scoped per activity.
 */
package com.dralania.mokeng.module.reply.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.reply.ReplyNewActivity
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [ReplyNewModule::class],
    dependencies = [AppComponent::class]
)
interface ReplyNewComponent {
    fun inject(activity: ReplyNewActivity)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: ReplyNewContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        // Needs both the view and the appComponent set beforehand; otherwise it throws instead of
        // building.
        fun build(): ReplyNewComponent
    }
}
