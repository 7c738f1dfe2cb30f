/*
 * Supplies Dagger with four pairs of a list and its adapter for the auction screen. Each list
 * provider returns a new empty ArrayList. Each adapter provider receives the list of its element
 * type, so within one activity scope the adapter and any other injection point of that list share
 * one instance.
 */
package com.dralania.mokeng.module.auction.di

import com.jess.arms.di.scope.ActivityScope
import com.dralania.mokeng.app.data.entity.newversion.AuctionRecord
import com.dralania.mokeng.app.data.entity.newversion.KeyValu
import com.dralania.mokeng.app.data.entity.newversion.KeyValue
import com.dralania.mokeng.module.auction.adapter.AuctionDetailKVAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionDetailLabelAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionDetailParamsAdapter
import com.dralania.mokeng.module.auction.adapter.AuctionRecordAdapter
import dagger.Module
import dagger.Provides

/**
 * Dagger tells these lists apart only by type. MutableList of AuctionRecord, KeyValue, String and
 * KeyValu must stay distinct, and a second provider of any of these types in the same component
 * would be a duplicate binding.
 */
@Module
class AuctionModule2 {

    @ActivityScope
    @Provides
    fun provideRecordList(): MutableList<AuctionRecord> {
        return arrayListOf()
    }

    @ActivityScope
    @Provides
    fun productRecordAdapter(list: MutableList<AuctionRecord>): AuctionRecordAdapter {
        return AuctionRecordAdapter(list)
    }

    @ActivityScope
    @Provides
    fun provideParamsList(): MutableList<KeyValue> {
        return arrayListOf()
    }

    @ActivityScope
    @Provides
    fun productParamsAdapter(list: MutableList<KeyValue>): AuctionDetailParamsAdapter {
        return AuctionDetailParamsAdapter(list)
    }

    /**
     * The binding is the bare type MutableList<String>, so any other injection point of that type
     * in this component gets this same label list.
     */
    @ActivityScope
    @Provides
    fun provideLabelList(): MutableList<String> {
        return arrayListOf()
    }

    @ActivityScope
    @Provides
    fun productLabelAdapter(list: MutableList<String>): AuctionDetailLabelAdapter {
        return AuctionDetailLabelAdapter(list)
    }

    @ActivityScope
    @Provides
    fun providekvList(): MutableList<KeyValu> {
        return arrayListOf()
    }

    @ActivityScope
    @Provides
    fun productkvAdapter(list: MutableList<KeyValu>): AuctionDetailKVAdapter {
        return AuctionDetailKVAdapter(list)
    }

}
