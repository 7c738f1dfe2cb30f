/*
 * Pairs num and money strings, and implements Serializable so it can be serialized.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class CardRecoverTips(val num: String, val money: String):Serializable
