/*
 * Holds a keyword and an id; exist is false unless a caller passes it.
 */
package com.dralania.mokeng.app.event.newversion

data class SearchRecordEventPro(val keyword: String, val id: String, val exist: Boolean = false)
