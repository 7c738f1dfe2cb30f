package com.dralania.mokeng.app.data.entity

import java.io.Serializable

/**
 * One floor (section) of a home tab. styleType picks the part fragment (see FloorType),
 * interfaceType the route it loads its items from; isMore 1 shows the "more" link. Serializable,
 * as it is handed to the part fragments in their arguments.
 */
data class FloorInfo(
    val styleType: Int,
    val interfaceType: Int,
    var title: String? = null,
    val subTitle: String? = null,
    val isMore: Int = 0
) : Serializable
