package com.dralania.mokeng.app.event

/**
 * Posted after a goods item was put on sale or edited.
 */
class GoodsEvent
