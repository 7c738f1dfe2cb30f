/*
 * Supplies one activity-scoped mutable list of OrderMergeInfo and an adapter built over it, so the
 * presenter can fill the list the adapter renders.
 */
package com.dralania.mokeng.module.buy.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.OrderMergeInfo
import com.dralania.mokeng.module.buy.adapter.OrderFastPayAdapter
import dagger.Module
import dagger.Provides

@Module
class OrderFastPayModule1 {

    @ActivityScope
    @Provides
    fun provideList(): MutableList<OrderMergeInfo> = mutableListOf()

    @ActivityScope
    @Provides
    fun provideAdapter(list: List<@JvmSuppressWildcards OrderMergeInfo>): OrderFastPayAdapter {
        return OrderFastPayAdapter(list)
    }
}
