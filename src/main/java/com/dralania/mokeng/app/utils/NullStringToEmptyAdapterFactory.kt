/*
 * create returns null for every type but String, so Gson uses its own adapters for those types.
 * For String it hands back StringNullAdapter, whose read consumes a null token before returning
 * the empty string.
 */
package com.dralania.mokeng.app.utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Makes Gson read a JSON null into a String as "" (other types are left to Gson).
 */
class NullStringToEmptyAdapterFactory<T> : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != String::class.java) return null
        @Suppress("UNCHECKED_CAST")
        return StringNullAdapter() as TypeAdapter<T>
    }

    private class StringNullAdapter : TypeAdapter<String>() {
        override fun read(reader: JsonReader): String {
            if (reader.peek() == JsonToken.NULL) {
                // The null token must be consumed, or the reader would stay on it when the next
                // value is read.
                reader.nextNull()
                return ""
            }
            return reader.nextString()
        }

        override fun write(out: JsonWriter, value: String?) {
            if (value == null) out.nullValue() else out.value(value)
        }
    }
}
