/*
 * Dagger component for MallStudioFragment. Although it injects a fragment, it uses ActivityScope,
 * so scoped bindings last as long as this component instance.
 */
package com.dralania.mokeng.module.studio.di

import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.module.studio.MallStudioFragment
import dagger.BindsInstance
import dagger.Component

@ActivityScope
@Component(
    modules = [MallStudioModule::class, MallStudioModule1::class],
    dependencies = [AppComponent::class]
)
interface MallStudioComponent {
    fun inject(fragment: MallStudioFragment)

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun view(view: MallStudioContract.View): Builder

        fun appComponent(appComponent: AppComponent): Builder

        // Throws if the view or appComponent was not set first.
        fun build(): MallStudioComponent
    }
}
