package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Drawer" by the filter dialog for the list whose tab is tabId: the chosen options
 * as a JSON array (classifyIds) and the price range "low-high". Both are null after a reset.
 */
class DrawerEvent(
    val tabId: String?,
    val classifyIds: String? = null,
    val priceRange: String? = null
)
