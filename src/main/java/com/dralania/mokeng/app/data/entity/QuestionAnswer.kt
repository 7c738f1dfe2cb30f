/*
 * Pairs a title with its des text, both required non-null strings.
 */
package com.dralania.mokeng.app.data.entity

data class QuestionAnswer(
    val title: String,
    val des: String,
)
