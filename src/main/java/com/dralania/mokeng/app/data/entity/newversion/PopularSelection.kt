package com.dralania.mokeng.app.data.entity.newversion

/***
 * 热门精选
 */

data class PopularSelection(
    val name: String,//标题
    val coverPic: String,//封面图
    val list: List<PopularSelectionItem>
)
