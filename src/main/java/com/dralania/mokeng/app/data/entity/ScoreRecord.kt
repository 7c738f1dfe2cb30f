/*
 * Plain data holder for one score entry; its numeric fields default to 0 but accept null.
 */
package com.dralania.mokeng.app.data.entity

data class ScoreRecord(
	var type: Int? = 0,
	var des: String,
	var score: Int? = 0,
	var scoreBefore: Int? = 0,
	var scoreAfter: Int? = 0,
	var createTime: String,
	var createTimeStr: String,
)
