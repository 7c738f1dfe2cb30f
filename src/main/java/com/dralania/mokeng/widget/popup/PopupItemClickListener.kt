package com.dralania.mokeng.widget.popup

/**
 * Receives the choice made in a single-choice popup.
 */
interface PopupItemClickListener {
    fun selectItem(data: PopupBean)
}
