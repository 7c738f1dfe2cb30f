/*
 * Bundles an author's fan count, weekly time, core stats and chart groups.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuthorData(val fansNum: String, val weeklyTime: String, val coreData: AuthorDataCore, val chartData: MutableList<AuthorDataChartBean>)
