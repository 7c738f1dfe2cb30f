/*
 * Provides the want screen's item list and its WantAdapter; both are activity-scoped, so the
 * adapter wraps the same list instance that other injections receive.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.newversion.HistoryBrowse
import com.dralania.mokeng.module.mine.adapter.WantAdapter
import dagger.Module
import dagger.Provides

@Module
class MineWantModule1 {

    @ActivityScope
    @Provides
    fun provideList(): MutableList<HistoryBrowse> = ArrayList()

    @ActivityScope
    @Provides
    fun provideAdapter(list: MutableList<HistoryBrowse>): WantAdapter = WantAdapter(list)

}
