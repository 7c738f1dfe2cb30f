/*
 * Bundles one ProtoInfo with its lists of images, replies, trans and secondhand entries into a
 * single value.
 */
package com.dralania.mokeng.app.data.entity.bean

import com.dralania.mokeng.app.data.entity.Reply
import com.dralania.mokeng.app.data.entity.newversion.Image
import com.dralania.mokeng.app.data.entity.newversion.ProtoInfo
import com.dralania.mokeng.app.data.entity.newversion.SecondHand
import com.dralania.mokeng.app.data.entity.newversion.Trans

/**
 * All five properties are required and non-null, so callers must pass empty lists rather than
 * null.
 */
data class ProtoInfoBean(val image: List<Image>, val reply: List<Reply>, val protoInfo: ProtoInfo,val trans: List<Trans>,val secondhand:List<SecondHand>)
