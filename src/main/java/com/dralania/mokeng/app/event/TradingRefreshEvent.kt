package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Refresh_Trading": the visible trading list scrolls back to the top.
 */
class TradingRefreshEvent
