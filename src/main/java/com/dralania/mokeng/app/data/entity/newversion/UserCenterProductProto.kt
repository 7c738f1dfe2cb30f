/*
 * Describes a proto's identity, author details, collection count and price.
 */
package com.dralania.mokeng.app.data.entity.newversion

import java.io.Serializable

/**
 * Implementing Serializable lets instances go through Java serialization, and every property here
 * is a String, Int or Double.
 */
data class UserCenterProductProto(
        val id: String,
        val name: String,   //名称
        val studioId: String,
        val userName: String,   //作者名字
        val avatar: String,   //头像
        val collNum: Int,  //收藏数量
        val price: Double,
) :Serializable
