/*
 * Holds a keyword and a page number; request is false unless a caller passes it.
 */
package com.dralania.mokeng.app.event.newversion

data class SearchRecordEventPage(val keyword: String, val page: Int, val request: Boolean = false)
