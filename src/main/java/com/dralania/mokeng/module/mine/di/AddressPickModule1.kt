/*
 * Supplies one activity-scoped address list and an AddressPickAdapter built on that same list
 * instance. Any changes made to the injected list appear in the adapter once it is notified.
 */
package com.dralania.mokeng.module.mine.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.AddressInfo
import com.dralania.mokeng.module.mine.adapter.AddressPickAdapter

import dagger.Module
import dagger.Provides

@Module
class AddressPickModule1 {

    @ActivityScope
    @Provides
    fun provideList(): MutableList<AddressInfo> {
        return ArrayList()
    }

    @ActivityScope
    @Provides
    fun provideAdapter(list: MutableList<AddressInfo>): AddressPickAdapter {
        return AddressPickAdapter(list)
    }
}
