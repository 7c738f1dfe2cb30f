/*
 * Customizes the app's Gson builder so that null fields are written out, numbers are parsed by the
 * project's own adapters, and maps with object keys serialize as arrays of key/value pairs.
 */
package com.dralania.mokeng.app.config.applyOptions

import android.content.Context

import com.google.gson.GsonBuilder
import com.jess.arms.di.module.AppModule
import com.dralania.mokeng.app.utils.DoubleTypeAdapter
import com.dralania.mokeng.app.utils.FloatTypeAdapter
import com.dralania.mokeng.app.utils.IntTypeAdapter
import com.dralania.mokeng.app.utils.NullStringToEmptyAdapterFactory

class MyGsonConfiguration:AppModule.GsonConfiguration {
    override fun configGson(context: Context, builder: GsonBuilder) {

        builder
            .serializeNulls()
            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
            .registerTypeAdapter(Int::class.java, IntTypeAdapter())
            .registerTypeAdapter(Int::class.javaObjectType, IntTypeAdapter().nullSafe())
            .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
            .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter().nullSafe())
            .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
            .registerTypeAdapter(Double::class.javaObjectType, DoubleTypeAdapter().nullSafe())
            .enableComplexMapKeySerialization()
    }
}
