/*
 * Reward result holding counts, a mutable list of BlindBoxCongratulation entries and optional
 * share text.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.BlindBoxCongratulation

/**
 * Every parameter has a default, so `MoLiRewardResult()` is valid; list, pId, showShare and type
 * stay reassignable.
 */
data class MoLiRewardResult(val magicNum:Int = 0, val fragmentNum: Int = 0, var list:MutableList<BlindBoxCongratulation> = ArrayList(), val childType : Int = 0, var pId: String? = null, val shareImg: String? = null, val shareRule: String? = null, val shareText: String? = null, val dslText: String? = null, var showShare: Boolean = true, var type: Int = 1)
