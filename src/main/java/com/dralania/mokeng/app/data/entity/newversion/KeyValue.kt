/*
 * Same shape as KeyValu, but its two string fields are named keyN and valueC.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class KeyValue(val keyN: String, val valueC: String)
