package com.dralania.mokeng.app.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a double that the server may send as null, "" or a numeric string; those read as 0 when
 * they hold no number.
 */
class DoubleTypeAdapter : TypeAdapter<Number>() {
    override fun write(out: JsonWriter, value: Number?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Number {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                0.0
            }
            JsonToken.STRING -> reader.nextString().trim().toDoubleOrNull() ?: 0.0
            else -> reader.nextDouble()
        }
    }
}
