package com.dralania.mokeng.app.event.newversion

/**
 * Posted when a buy demand order changed, so the buy demand lists reload.
 */
class BuyDemandRefreshEvent
