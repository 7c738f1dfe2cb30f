package com.dralania.mokeng.app.data.entity

/**
 * The icon entries of the icon-text floor, with the icon size (in dp) to show them at.
 */
data class TangramIconText(
    val imageSize: ImageSize? = null,
    val list: List<IconTextInfo> = emptyList()
) {
    data class ImageSize(
        val width: Int,
        val height: Int
    )

    /** One icon; jumpType picks what a tap opens. */
    data class IconTextInfo(
        val id: String,
        val name: String,
        val imgUrl: String,
        val jumpType: Int
    )
}
