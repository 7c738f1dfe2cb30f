/*
 * Java-serializable value in which only num is mutable; intro, isHot, num and newTopic default to
 * null, zero or false.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

data class Topic(
    val id: String,
    val name: String,
    val intro: String? = null,
    val isHot: Int = 0,
    var num: Int = 0,
    val newTopic: Boolean = false
) : Serializable
