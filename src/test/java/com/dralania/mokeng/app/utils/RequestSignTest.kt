package com.dralania.mokeng.app.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The sign header every backend call carries: the rule of SignUtil.getMapSign, worked out by hand. */
class RequestSignTest {

    private val common = mapOf("appid" to "YOUR_APP_ID", "appSecret" to "YOUR_APP_SECRET", "timeStamp" to "1700000000")

    @Test
    fun signsQueryParametersSortedWithoutRegardToCase() {
        // MD5 of "appid=YOUR_APP_ID&appSecret=YOUR_APP_SECRET&pageNumber=1&pageSize=10&timeStamp=1700000000"
        val sign = SignUtil.getMapSign(mapOf("pageSize" to "10", "pageNumber" to "1") + common)
        assertEquals("1427769367AE9255286D7F7AAA59FAED", sign)
    }

    @Test
    fun leavesEmptyFormFieldsOutOfTheSign() {
        // MD5 of "appid=YOUR_APP_ID&appSecret=YOUR_APP_SECRET&mobile=13800000000&timeStamp=1700000000&Type=2"
        val sign = SignUtil.getMapSign(mapOf("mobile" to "13800000000", "code" to "", "Type" to "2") + common)
        assertEquals("3485B85B57E66300AC105F1403CF9061", sign)
    }
}
