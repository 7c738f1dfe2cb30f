/*
 * Holds one product's display data: its id, text, a cover picture with width and height, the
 * price, and optional labels, price prefix and suffix, status text and flags.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.utils.commentAdapter.AdapterDataFactory

/**
 * Only isSelect is var, so selection can be toggled on an existing instance; every field after
 * price has a default and may be omitted.
 */
data class CommentProduct(
  val id: String,
  val content: String,
  val coverPic: String,
  val coverWidth: Int,
  val coverHeight: Int,
  val price: String,
  val labelList: MutableList<AdapterDataFactory.MKLabel>?= null,
  val pricePre : String?= null, //价格前缀
  val pricePost: String?= null, //价格后缀
  val extra: String?= null,
  val sellout: Boolean = false,
  val type: Int = 0,
  val protoId: String?= null,
  val stateStr: String?= null ,//状态描述文字
  val endTime:String?= null,
  var isSelect: Boolean=false,
  val secondHand: Boolean = false,
  val isNew: Boolean = false,
  val isTrans: Boolean = false,
  val isDsl: Boolean = false,
  val marketPrice: String? = null,
)
