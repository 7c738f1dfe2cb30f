/*
 * Stores a SocketInfoMoLi in a greenDAO column as a Gson JSON string and parses it back, mapping
 * null to null in both directions.
 */
package com.dralania.mokeng.app.dao

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralania.mokeng.app.socket.SocketInfoMoLi

import org.greenrobot.greendao.converter.PropertyConverter

class CustomMsgConverter : PropertyConverter<SocketInfoMoLi, String> {
    override fun convertToEntityProperty(databaseValue: String?): SocketInfoMoLi? {
        if (databaseValue != null) {
            val typeToken = object : TypeToken<SocketInfoMoLi>() {}.type
            // Malformed JSON makes Gson throw here instead of returning null.
            return Gson().fromJson(databaseValue, typeToken)
        }
        return null
    }

    override fun convertToDatabaseValue(value: SocketInfoMoLi?): String? {
        val gson = Gson()
        if (value != null) {
            return gson.toJson(value)
        }
        return null
    }
}
