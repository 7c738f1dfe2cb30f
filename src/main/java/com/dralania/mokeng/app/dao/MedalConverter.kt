package com.dralania.mokeng.app.dao

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.greendao.converter.PropertyConverter

/**
 * Stores the medal image URLs of a user as a JSON array for greenDAO; null stays null both ways.
 */
class MedalConverter : PropertyConverter<List<String>, String> {
    override fun convertToEntityProperty(databaseValue: String?): List<String>? {
        if (databaseValue == null) return null
        val type = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(databaseValue, type)
    }

    override fun convertToDatabaseValue(entityProperty: List<String>?): String? {
        if (entityProperty == null) return null
        return Gson().toJson(entityProperty)
    }
}
