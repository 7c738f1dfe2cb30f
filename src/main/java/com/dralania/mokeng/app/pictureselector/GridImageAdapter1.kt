package com.dralania.mokeng.app.pictureselector

import android.content.Context
import android.content.res.Resources

/**
 * The picked-media strip of a horizontal list: the cells of GridImageAdapter at a fixed 80 dp.
 */
open class GridImageAdapter1(context: Context?) : GridImageAdapter(context) {
    private val cellSize = (80 * (context?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()

    override fun getItemSize(): Int = cellSize
}
