package com.dralania.mokeng.app.pay

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed WeChat payment request from the server (UserService.weSign and the like); its fields
 * go unchanged into the SDK's PayReq.
 */
data class WeChatPayModel(
    val appId: String? = null,
    val partnerId: String? = null,
    val prepayId: String? = null,
    @SerializedName(value = "packageValue", alternate = ["package"])
    val packageValue: String? = null,
    val nonceStr: String? = null,
    val timeStamp: String? = null,
    val sign: String? = null
) : Serializable
