package com.dralania.mokeng.app.event

/**
 * Asks the home page (MainFragment) to reload.
 */
class StoreRefreshEvent
