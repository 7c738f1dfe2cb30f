/*
 * Groups a titled, subtitled chart with its mutable list of points.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuthorDataChartBean(val title: String, val subTitle: String, val chartList: MutableList<AuthorDataChartInfo>)
