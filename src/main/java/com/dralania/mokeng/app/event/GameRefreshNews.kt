/*
 * Both fields have defaults, so GameRefreshNews() gives a null coordinate and type 0.
 */
package com.dralania.mokeng.app.event

class GameRefreshNews(val coordinate: String? = null, val type: Int = 0) {
}
