package com.dralania.mokeng.app.data.entity

/**
 * An entry of the raw kuaidi100 auto-number reply: the company code of a tracking number.
 */
data class KuaiDi(
    val comCode: String
)
