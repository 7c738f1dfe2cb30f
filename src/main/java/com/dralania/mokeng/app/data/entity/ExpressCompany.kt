package com.dralania.mokeng.app.data.entity

/**
 * An express company from assets/express.json: key is the kuaidi100 company code, name its
 * display name.
 */
data class ExpressCompany(
    val key: String,
    val name: String
)
