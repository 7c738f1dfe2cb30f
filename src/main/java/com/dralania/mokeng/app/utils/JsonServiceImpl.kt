package com.dralania.mokeng.app.utils

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.google.gson.Gson
import com.jess.arms.utils.ArmsUtils
import java.lang.reflect.Type

/**
 * ARouter's SerializationService: withObject puts objects into the extras as JSON, and the
 * injectors read them back, both with the app's Gson.
 */
@Route(path = "/service/json")
class JsonServiceImpl : SerializationService {
    private lateinit var gson: Gson

    override fun init(context: Context) {
        gson = ArmsUtils.obtainAppComponentFromContext(context).gson()
    }

    override fun <T> json2Object(input: String?, clazz: Class<T>): T = gson.fromJson(input, clazz)

    override fun object2Json(instance: Any?): String = gson.toJson(instance)

    override fun <T> parseObject(input: String?, clazz: Type): T = gson.fromJson(input, clazz)
}
