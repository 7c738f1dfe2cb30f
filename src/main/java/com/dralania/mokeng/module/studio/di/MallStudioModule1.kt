/*
 * Provides the activity-scoped backing lists and the two adapters built on them. Because each
 * binding is scoped, the presenter injects the same list instance that its adapter wraps. Mutating
 * that list and then calling notifyDataSetChanged is what updates the screen.
 */
package com.dralania.mokeng.module.studio.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.StudioCategory
import com.dralania.mokeng.app.data.entity.StudioDetail
import com.dralania.mokeng.module.studio.adapter.MallStudioDetailAdapter
import com.dralania.mokeng.module.studio.adapter.MallStudioTypeAdapter

import dagger.Module
import dagger.Provides

@Module
class MallStudioModule1 {
    @Provides
    @ActivityScope
    fun provideList(): MutableList<StudioCategory> {
        return arrayListOf()
    }

    @Provides
    @ActivityScope
    fun provideAdapter(list: MutableList<StudioCategory>): MallStudioTypeAdapter {
        return MallStudioTypeAdapter(list)
    }

    @Provides
    @ActivityScope
    fun provideList1(): MutableList<StudioDetail> {
        return arrayListOf()
    }

    @Provides
    @ActivityScope
    fun provideAdapter1(list: MutableList<StudioDetail>): MallStudioDetailAdapter {
        return MallStudioDetailAdapter(list)
    }
}
