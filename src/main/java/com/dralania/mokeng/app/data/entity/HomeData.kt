package com.dralania.mokeng.app.data.entity

/**
 * One tab of the home page (CommonService.initHome): type 1/2 is a web page at content, 4 the luck
 * list, anything else a floor list built from floorList.
 */
data class HomeData(
    val id: String,
    val name: String,
    val type: Int,
    val content: String,
    val floorList: ArrayList<FloorInfo>? = null
)
