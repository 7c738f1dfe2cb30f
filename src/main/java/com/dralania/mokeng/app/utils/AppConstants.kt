package com.dralania.mokeng.app.utils

import com.dralania.mokeng.app.constant.Constants

/**
 * Extra keys PageUtils sends with a route; the same texts as Constants.Key.
 */
object AppConstants {
    const val KEY_ID = Constants.Key.ID
    const val KEY_OBJECT = Constants.Key.OBJECT
}
