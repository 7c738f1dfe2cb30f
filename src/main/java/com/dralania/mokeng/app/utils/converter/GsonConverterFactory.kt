/*
 * responseBodyConverter gives every return type the same ResponseConverter, and
 * requestBodyConverter gives every body type the same RequestConverter. Because this factory
 * claims every type, converter factories added after it are not reached for those types. A
 * response body is read whole into a string, parsed as a JSON object and checked on its code field
 * before Gson maps it.
 */
package com.dralania.mokeng.app.utils.converter

import com.dralania.mokeng.app.utils.ServiceException
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.OutputStreamWriter
import java.lang.reflect.Type

/**
 * Retrofit's Gson converter for the server's envelope {"code":"200","msg":"","result":…}:
 * a body whose code is "200" is read into the declared type; every other body, and any body that
 * is not such an envelope (e.g. the replies of kuaidi100 and Baidu), throws
 * ServiceException(code, msg, raw body), so callers can still read the raw JSON.
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = ResponseConverter<Any>(gson, type)

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = RequestConverter<Any>(gson, type)

    private class ResponseConverter<T>(private val gson: Gson, private val type: Type) : Converter<ResponseBody, T> {
        override fun convert(value: ResponseBody): T {
            // The body is read in full and closed by use; keeping it as a string lets it go into
            // every ServiceException.
            val body = value.use { it.string() }
            val envelope = parseObject(body)
            val code = envelope?.stringOf("code")
            // A body that is not a JSON object, or that lacks a primitive code, is treated as a
            // parse error with an empty code.
            if (envelope == null || code == null) {
                throw ServiceException("", "数据解析错误", body)
            }
            if (code != SUCCESS) {
                throw ServiceException(code, envelope.stringOf("msg") ?: "", body)
            }
            // The whole envelope, not result, is given to Gson, so the declared type must describe
            // the envelope.
            return gson.fromJson(envelope, type)
        }

        private fun parseObject(body: String): JsonObject? = try {
            val element = JsonParser.parseString(body)
            if (element.isJsonObject) element.asJsonObject else null
        } catch (e: Exception) {
            null
        }

        private fun JsonObject.stringOf(key: String): String? {
            val element: JsonElement = get(key) ?: return null
            // A code or msg that is an object or an array counts as missing.
            return if (element.isJsonPrimitive) element.asString else null
        }
    }

    private class RequestConverter<T>(private val gson: Gson, private val type: Type) : Converter<T, RequestBody> {
        override fun convert(value: T): RequestBody {
            val buffer = Buffer()
            val writer = gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8))
            gson.getAdapter(TypeToken.get(type)).let {
                @Suppress("UNCHECKED_CAST")
                (it as com.google.gson.TypeAdapter<Any?>).write(writer, value)
            }
            // Closing the writer flushes it into the buffer before the buffer's bytes are taken.
            writer.close()
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
        }
    }

    companion object {
        private const val SUCCESS = "200"
        private val MEDIA_TYPE: MediaType? = MediaType.parse("application/json; charset=UTF-8")

        @JvmStatic
        fun create(gson: Gson): GsonConverterFactory = GsonConverterFactory(gson)
    }
}
