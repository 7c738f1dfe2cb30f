/*
 * Models a hot topic as plain strings, including its counts, plus a list of nested image entries.
 */
package com.dralania.mokeng.app.data.entity.newversion

//热门话题
data class AuthorHotTopic(
    val id: String,
    val name: String,
    val num: String,
    val hotNum: String,//讨论人数
    val dynamicList: List<AuthorHotTopicImage>
) {
    /**
     * Entry pairing an id with an image URL, both kept as strings.
     */
    data class AuthorHotTopicImage(
        val id: String,
        val imgUrl: String
    )
}
