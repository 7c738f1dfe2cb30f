/*
 * Wraps a mutable list of PropertyInfo records with a nullable total kept as text.
 */
package com.dralania.mokeng.app.data.entity

data class PropertyTotal(
    val records: MutableList<PropertyInfo>,
    val total: String? = "",
)
