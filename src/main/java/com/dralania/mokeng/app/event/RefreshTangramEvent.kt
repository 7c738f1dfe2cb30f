package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Refresh_Tangram" to reload the floors of the home tab tabId (all tabs when it is
 * empty).
 */
class RefreshTangramEvent(tabId: String?) {
    val tabId: String = tabId ?: ""
}
