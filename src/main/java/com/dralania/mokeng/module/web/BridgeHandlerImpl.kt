/*
 * Runs a JavaScript bridge call according to the handler name fixed at construction.
 * "jumpMuseumStore" opens the backpack route at position 2 behind a login navigation callback.
 * "jumpPrototypeInfo" parses the JSON payload into a WebMessage and routes by its type and
 * content. "killPage" closes the hosting activity, and any other name does nothing.
 */
package com.dralania.mokeng.module.web

import android.app.Activity
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.dralania.mokeng.app.data.entity.WebMessage
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.app.utils.interceptor.LoginNavigationCallbackImpl

class BridgeHandlerImpl(private val handlerName: String, val activity: Activity? = null) : BridgeHandler {
    var callBackFunction: CallBackFunction? = null

    override fun handler(data: String, function: CallBackFunction) {
        if (TextUtils.isEmpty(handlerName)) return
        // The callback of the latest call is kept here, so each new call replaces the previous
        // one.
        callBackFunction = function
        when (handlerName) {
            "jumpMuseumStore" -> ARouter.getInstance()
                    .build("/PAGE/mine/backpack")
                    .withInt("KEY_POSITION", 2)
                    .navigation(activity, LoginNavigationCallbackImpl())
            "jumpPrototypeInfo" -> jumpEntity(data)
            "killPage" -> activity?.finish()
        }

    }


    private fun jumpEntity(data: String) {
        try {
            // Gson returns null for empty input, which ends the call quietly; malformed JSON
            // throws and is only logged below.
            val message = Gson().fromJson<WebMessage>(data, WebMessage::class.java) ?: return
            PageUtils.jumpRouter(activity, message.param.type, message.param.content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
