/*
 * Supplies one activity-scoped address list and an adapter constructed with it, so the presenter
 * and adapter share that list instance within one activity.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.module.mine.adapter.MineAddressAdapter

import dagger.Module
import dagger.Provides

@Module
class MineAddressModule1 {
    @ActivityScope
    @Provides
    fun provideList(): MutableList<AddressInfo> {
        // Starts empty, and the presenter fills it after each successful load.
        return mutableListOf()
    }

    @ActivityScope
    @Provides
    fun provideAdapter(list: MutableList<AddressInfo>): MineAddressAdapter {
        return MineAddressAdapter(list)
    }
}
