/*
 * Value holder pairing an id with a cover picture and pName.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class Deposit(
  val id: String,
  val coverPic: String,
  val pName: String
)
