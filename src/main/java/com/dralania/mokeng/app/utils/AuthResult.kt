package com.dralania.mokeng.app.utils

/**
 * The answer of an Alipay authorization (AuthTask.authV2): userId and authCode are read from its
 * "result" ("…&auth_code=\"x\"&user_id=\"y\"…"); "" when absent. removeBrackets strips the quotes
 * around the values.
 */
class AuthResult(rawResult: Map<String, String?>?, removeBrackets: Boolean) {
    var userId: String = ""
        private set
    var authCode: String = ""
        private set

    init {
        val result = rawResult?.get("result") ?: ""
        for (part in result.split("&")) {
            when {
                part.startsWith("auth_code=") -> authCode = valueOf(part, "auth_code=", removeBrackets)
                part.startsWith("user_id=") -> userId = valueOf(part, "user_id=", removeBrackets)
            }
        }
    }

    private fun valueOf(part: String, key: String, removeBrackets: Boolean): String {
        val value = part.substring(key.length)
        return if (removeBrackets) value.removePrefix("\"").removeSuffix("\"") else value
    }
}
