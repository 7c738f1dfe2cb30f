/*
 * Value holder with x, y and s as strings and three nullable fields.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class Coordinate(
  val x: String,
  val y: String,
  val s: String,
  val un: String?,
  val ua: String?,
val uId:String?,
  val id:String,
  val lu: Int
)
