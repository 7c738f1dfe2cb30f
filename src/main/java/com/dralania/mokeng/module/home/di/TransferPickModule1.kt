/*
 * Supplies one activity-scoped TransferInfo list and an adapter built on that list, so the
 * presenter and the adapter share a single list instance.
 */
package com.dralania.mokeng.module.home.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.TransferInfo
import com.dralania.mokeng.module.home.adapter.TransferPickAdapter
import dagger.Module
import dagger.Provides

@Module
class TransferPickModule1 {

    @ActivityScope
    @Provides
    fun provideList(): MutableList<TransferInfo> = mutableListOf()


    /**
     * Dagger passes in the scoped list from provideList, which is the same instance injected into
     * the presenter's mList.
     */
    @ActivityScope
    @Provides
    fun provideAdapter(list: MutableList<TransferInfo>): TransferPickAdapter = TransferPickAdapter(list)

}
