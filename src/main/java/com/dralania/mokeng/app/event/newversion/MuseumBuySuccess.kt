package com.dralania.mokeng.app.event.newversion

/**
 * Posted after an item of the museum store was bought, so the store reloads.
 */
class MuseumBuySuccess
