/*
 * Sets RxCache to fall back on expired cached data when fresh data cannot be loaded, and returns
 * null instead of building an RxCache instance here.
 */
package com.dralania.mokeng.app.config.applyOptions

import android.content.Context

import com.jess.arms.di.module.ClientModule

import io.rx_cache2.internal.RxCache

class MyRxCacheConfiguration : ClientModule.RxCacheConfiguration {
    override fun configRxCache(context: Context, builder: RxCache.Builder): RxCache? {
        //Demo 中暂不演示用配置方式创建 RxCache 实例
        builder.useExpiredDataIfLoaderNotAvailable(true)
        return null
    }
}
