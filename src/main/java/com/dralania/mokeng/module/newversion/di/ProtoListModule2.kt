/*
 * Provides activity-scoped mutable lists of comment products, hot sellers and tabs, and builds
 * each adapter on the matching list. Because of the scope, one component hands the same list to
 * its adapter and to any other injector, so adding items to it feeds that adapter.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.newversion.CommentProduct
import com.dralania.mokeng.app.data.entity.newversion.HotSell
import com.dralania.mokeng.app.data.entity.newversion.TabInfo
import com.dralania.mokeng.app.utils.commentAdapter.CommentProductAdapter
import com.dralania.mokeng.module.newversion.adapter.HotSellAdapter
import com.dralania.mokeng.module.newversion.adapter.TabAdapter

import dagger.Module
import dagger.Provides

import java.util.ArrayList

@Module
class ProtoListModule2{

    /**
     * Bound as MutableList, so injectors can add items directly, unlike the read-only List
     * bindings in ProductModule2.
     */
    @ActivityScope
    @Provides
    fun provideList(): MutableList<CommentProduct> = ArrayList<CommentProduct>()

    /**
     * The return type is inferred from the constructor call, so the bound type is
     * CommentProductAdapter itself.
     */
    @ActivityScope
    @Provides
    fun provideAdapter(list: MutableList<CommentProduct>) = CommentProductAdapter(list)

    @ActivityScope
    @Provides
    fun provideList1(): MutableList<HotSell> = ArrayList()

    @ActivityScope
    @Provides
    fun provideAdapter1(list: MutableList<HotSell>) = HotSellAdapter(list)

    /**
     * Numbered method names only need to be unique; Dagger tells the bindings apart by their
     * element types.
     */
    @ActivityScope
    @Provides
    fun provideList2(): MutableList<TabInfo> = ArrayList()

    @ActivityScope
    @Provides
    fun provideAdapter2(list: MutableList<TabInfo>) = TabAdapter(list)
}
