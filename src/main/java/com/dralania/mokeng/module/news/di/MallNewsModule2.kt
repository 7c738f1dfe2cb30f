/*
 * Provides one activity-scoped news list and an adapter built on that same list, so edits to the
 * injected list show through the adapter.
 */
package com.dralania.mokeng.module.news.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.NewsInfo
import com.dralania.mokeng.module.news.adapter.MallNewsAdapter
import dagger.Module
import dagger.Provides

@Module
class MallNewsModule2 {
    @ActivityScope
    @Provides
    fun provideList(): MutableList<NewsInfo> {
        return ArrayList()
    }

    @ActivityScope
    @Provides
    fun provideAdapter(list: MutableList<NewsInfo>): MallNewsAdapter {
        return MallNewsAdapter(list)
    }
}
