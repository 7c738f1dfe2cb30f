package com.dralania.mokeng.app.data.entity.newversion

/**
 * <pre>
 *     desc   : 钻石用户信息
 * </pre>
 */
data class UserDiamondInfo (

    val diamond: String,
    val text: String,
    val museumUrl: String,
    val iconList: List<DiamondFeature>)
