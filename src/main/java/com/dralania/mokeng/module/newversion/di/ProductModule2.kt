/*
 * Gives the product screen's Dagger graph an empty list for each kind of row and builds each
 * adapter on that list. Every provider is activity-scoped, so within one scoped component an
 * adapter and any class injecting the same List type get the same ArrayList. Filling that list
 * therefore changes what the adapter shows.
 */
package com.dralania.mokeng.module.newversion.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.newversion.KeyValu
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.data.entity.newversion.Trans
import com.dralania.mokeng.module.auction.adapter.AuctionDetailKVAdapter
import com.dralania.mokeng.module.newversion.adapter.ProductRecommendAdapter
import com.dralania.mokeng.module.newversion.adapter.ProductSecondHandAdapter
import com.dralania.mokeng.module.newversion.adapter.ProductTransAdapter

import dagger.Module
import dagger.Provides

import java.util.ArrayList

@Module
class ProductModule2{

    /**
     * ProductActivity's reply adapter shows this list.
     */
    @ActivityScope
    @Provides
    fun provideReplyList(): List<Reply> = ArrayList()

    /**
     * Declared as read-only List while backed by ArrayList; code that adds rows must cast it or
     * keep its own mutable reference.
     */
    @ActivityScope
    @Provides
    fun provideTransList(): List<Trans> = ArrayList()

    /**
     * Dagger passes in the scoped list from provideTransList, so this adapter and any other
     * injector of List<Trans> share one instance.
     */
    @ActivityScope
    @Provides
    fun productTransAdapter(list: List<Trans>): ProductTransAdapter = ProductTransAdapter(list)

    @ActivityScope
    @Provides
    fun provideSecondHandList(): List<SecondHand> = ArrayList()

    @ActivityScope
    @Provides
    fun productSecondHandAdapter(list: List<SecondHand>): ProductSecondHandAdapter = ProductSecondHandAdapter(list)

    /**
     * Two bindings of the same List type would clash in one component, so each row type here has
     * its own element type.
     */
    @ActivityScope
    @Provides
    fun provideRecommendList(): List<ProtoInfo> = ArrayList()

    @ActivityScope
    @Provides
    fun productRecommendAdapter(list: List<ProtoInfo>): ProductRecommendAdapter = ProductRecommendAdapter(list)

    @ActivityScope
    @Provides
    fun provideParamList(): List<KeyValu> = ArrayList()

    /**
     * The product parameter rows reuse the auction screen's key-value adapter, bound to the shared
     * List<KeyValu>.
     */
    @ActivityScope
    @Provides
    fun productParamAdapter(list: List<KeyValu>): AuctionDetailKVAdapter = AuctionDetailKVAdapter(list)
}
