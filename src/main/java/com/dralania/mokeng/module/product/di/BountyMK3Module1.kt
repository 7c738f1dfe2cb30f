/*
 * Supplies the bounty page's data lists and the adapters built on them. Each list starts empty and
 * is activity-scoped, so within one component every adapter gets the same instance that is later
 * filled. The left and sku adapters share one LuckType list.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.PitInfo
import com.dralania.mokeng.module.product.adapter.BountyLeftAdapter1
import com.dralania.mokeng.module.product.adapter.BountyPitAdapter
import com.dralania.mokeng.module.product.adapter.BountySkuAdapter
import dagger.Module
import dagger.Provides
import java.util.ArrayList

@Module
class BountyMK3Module1 {

    @ActivityScope
    @Provides
    fun provideList(): List<LuckType> {
        // A mutable ArrayList is returned typed as List, so holders that see it as mutable can
        // fill it in place later.
        return ArrayList()
    }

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

    @ActivityScope
    @Provides
    fun provideList2(): List<PitInfo> {
        return ArrayList()
    }

    @ActivityScope
    @Provides
    fun provideAdapter2(list: List<PitInfo>): BountyPitAdapter {
        return BountyPitAdapter(list)
    }
}
