package com.dralania.mokeng.app.event

/**
 * Asks the product detail screen to reload.
 */
class RefreshProductEvent
