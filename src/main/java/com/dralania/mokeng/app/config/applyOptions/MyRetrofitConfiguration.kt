/*
 * Adds a Gson converter to Retrofit that converts request and response bodies with the Gson
 * instance held by the app component, rather than with a newly built one.
 */
package com.dralania.mokeng.app.config.applyOptions

import android.content.Context

import com.jess.arms.di.module.ClientModule
import com.jess.arms.utils.ArmsUtils
import com.dralania.mokeng.app.utils.converter.GsonConverterFactory

import retrofit2.Retrofit

class MyRetrofitConfiguration : ClientModule.RetrofitConfiguration{
    override fun configRetrofit(context: Context, builder: Retrofit.Builder) {
        builder.addConverterFactory(GsonConverterFactory.create(ArmsUtils.obtainAppComponentFromContext(context).gson()))
    }
}
