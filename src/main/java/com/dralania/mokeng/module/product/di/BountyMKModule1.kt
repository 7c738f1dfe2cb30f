/*
 * Supplies one activity-scoped list of bounty types and two adapters built over it, so within one
 * activity both adapters receive the same list instance.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.module.product.adapter.BountyLeftAdapter1
import com.dralania.mokeng.module.product.adapter.BountySkuAdapter

import dagger.Module
import dagger.Provides

@Module
class BountyMKModule1 {
    /**
     * The list starts empty, so both adapters show nothing until it is filled.
     */
    @ActivityScope
    @Provides
    fun provideList(): List<LuckType> = ArrayList()

    @ActivityScope
    @Provides
    fun provideAdapter(list: List<LuckType>): BountyLeftAdapter1 {
        return BountyLeftAdapter1(list, false)
    }

    @ActivityScope
    @Provides
    fun provide1Adapter(list: List<LuckType>): BountySkuAdapter {
        return BountySkuAdapter(list)
    }
}
