package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Refresh_Home" after an order changed what the home page shows.
 */
class RefreshHomeEvent
