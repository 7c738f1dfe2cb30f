/*
 * Five counts are held as strings; four matching float fields are Ints, with none for dynamicNum.
 */
package com.dralania.mokeng.app.data.entity.newversion

data class AuthorDataCore(val dynamicNum: String, val fansNum: String, val replyNum: String, val praiseNum: String, val readNum: String,
                          val floatReadNum: Int, val floatPraiseNum: Int, val floatReplyNum: Int, val floatFansNum: Int)
