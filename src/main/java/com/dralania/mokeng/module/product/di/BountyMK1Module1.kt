/*
 * Provides one activity-scoped MutableList<LuckType> and two adapters built from it. Because the
 * list is scoped, both adapters receive the same list instance within one activity graph.
 */
package com.dralania.mokeng.module.product.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.module.product.adapter.BountyLeftAdapter1
import com.dralania.mokeng.module.product.adapter.BountySku1Adapter
import dagger.Module
import dagger.Provides

@Module
class BountyMK1Module1 {

    @ActivityScope
    @Provides
    fun provideList(): MutableList<LuckType> {
        // A new empty list is created once per component, and later injections in that component
        // reuse it.
        return ArrayList()
    }

    @ActivityScope
    @Provides
    fun provideAdapter(list: MutableList<LuckType>): BountyLeftAdapter1 {
        return BountyLeftAdapter1(list, false)
    }

    @ActivityScope
    @Provides
    fun provide1Adapter(list: MutableList<LuckType>): BountySku1Adapter {
        return BountySku1Adapter(list)
    }

}
