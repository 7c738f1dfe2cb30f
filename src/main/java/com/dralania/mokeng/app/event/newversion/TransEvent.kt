package com.dralania.mokeng.app.event.newversion

/**
 * Asks the transfer and buy demand lists of a prototype to reload.
 */
class TransEvent
