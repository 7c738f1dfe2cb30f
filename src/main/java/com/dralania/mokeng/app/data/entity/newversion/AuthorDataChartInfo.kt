/*
 * One chart point: a date string paired with an integer count.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuthorDataChartInfo(val date: String, val num: Int)
