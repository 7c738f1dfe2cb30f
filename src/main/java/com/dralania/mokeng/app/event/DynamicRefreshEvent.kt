package com.dralania.mokeng.app.event

/**
 * Asks the news list to scroll back to the top.
 */
class DynamicRefreshEvent
