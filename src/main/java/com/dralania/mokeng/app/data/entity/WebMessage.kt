package com.dralania.mokeng.app.data.entity

/**
 * A message from a web page through the JS bridge: param.type and param.content are handed to
 * PageUtils.jumpRouter.
 */
data class WebMessage(
    val param: Param
) {
    data class Param(
        val type: Int,
        val content: String
    )
}
