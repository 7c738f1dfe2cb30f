/*
 * Turns an error from a network call into a short user message shown through CommonUtils.makeText.
 * The checks cover transport failures, HTTP status codes, parse errors and server ServiceException
 * codes, and anything else is shown as an unknown error followed by the throwable's message. Two
 * cases also act on the session: a ServiceException with code "403" posts a LogoutEvent, and an
 * HTTP 401 calls LoginNavigationCallbackImpl.login().
 */
package com.dralania.mokeng.app.config.applyOptions

import android.content.Context
import android.net.ParseException

import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.dralania.mokeng.app.event.LogoutEvent
import com.dralania.mokeng.app.utils.CommonUtils
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

import org.json.JSONException
import org.simple.eventbus.EventBus

import retrofit2.HttpException

class MyResponseErrorListener : ResponseErrorListener {
    override fun handleResponseError(context: Context, t: Throwable) {
        var errorMsg: String?
        if (t is UnknownHostException) {
            errorMsg = "网络不可用"
        } else if (t is SocketTimeoutException) {
            errorMsg = "请求网络超时"
        } else if (t is ConnectException) {
            errorMsg = "连接错误"
        } else if (t is HttpException) {
            val h: HttpException = t
            errorMsg = convertStatusCode(h)
        } else if (t is JsonParseException
            || t is ParseException || t is JSONException
            || t is JsonIOException
        ) {
            errorMsg = "数据解析错误"
        } else if (t is ServiceException){
            val e: ServiceException = t
            // The code is compared as a string, so only a ServiceException whose code is exactly
            // "403" logs out; an HTTP 403 status only shows a message.
            if(e.code == "403"){
                EventBus.getDefault().post(LogoutEvent(), "TAG_Logout")
            }
            errorMsg = e.msg
        } else{
            // A throwable without a message is shown with the text null after the prefix.
            errorMsg = "未知错误：" + t.message
        }
        CommonUtils.makeText(context, errorMsg)
    }

    /**
     * Maps common status codes to fixed text; any other code, e.g. 418, falls back to the status
     * message of the HTTP response.
     */
    private fun convertStatusCode(httpException: HttpException): String {
        var msg: String
        if (httpException.code() == 500) {
            msg = "服务器发生错误"
        } else if (httpException.code() == 404) {
            msg = "请求地址不存在"
        } else if (httpException.code() == 403) {
            msg = "请求被服务器拒绝"
        } else if (httpException.code() == 400) {
            msg = "服务器错误"
        } else if (httpException.code() == 405) {
            msg = "请求方法异常"
        } else if (httpException.code() == 502) {
            msg = "服务器开小差～"
        } else if (httpException.code() == 401) {
            msg = "认证错误"
            LoginNavigationCallbackImpl.login()
        } else {
            msg = httpException.message()
        }

        return msg
    }
}
