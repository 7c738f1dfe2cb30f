/*
 * Provides the bounty screen's two adapters, each built over an activity-scoped empty list, so a
 * list injected elsewhere is the same instance the adapter shows.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.LuckRecord
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.module.product.adapter.BountyLeftAdapter
import com.dralania.mokeng.module.product.adapter.BountyRightAdapter
import dagger.Module
import dagger.Provides
import java.util.ArrayList

@Module
class BountyModule1 {

    @ActivityScope
    @Provides
    fun provideList(): List<LuckType> = ArrayList()

    @ActivityScope
    @Provides
    fun provideAdapter(list: List<LuckType>): BountyLeftAdapter = BountyLeftAdapter(list, true)

    @ActivityScope
    @Provides
    fun provideList1(): List<LuckRecord> = ArrayList()

    @ActivityScope
    @Provides
    fun provideAdapter1(list: List<LuckRecord>): BountyRightAdapter = BountyRightAdapter(list)
}
