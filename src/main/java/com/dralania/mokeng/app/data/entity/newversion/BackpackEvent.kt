package com.dralania.mokeng.app.data.entity.newversion

/**
 * Posted after the backpack changed (an item bought or used), so the backpack screens reload.
 */
class BackpackEvent
