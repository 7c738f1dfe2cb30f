package com.dralania.mokeng.widget.popup

/**
 * Receives the choices of a multiple-choice popup; an empty list means none (or "全部").
 */
interface PopupItemClickListenerMulti {
    fun selectItem(datas: List<PopupBean>)
}
