package com.dralania.mokeng.widget.popup

import java.io.Serializable

/**
 * One choice of a popup menu: a sort or filter option that sends [requestName] = [requestValue], or an entry with
 * an icon. `selected` and `isSelected` are the same flag; callers use both names.
 */
data class PopupBean(
    var name: String,
    var requestName: String = "",
    var requestValue: String = "",
    var selected: Boolean = false,
    var icon: Int = 0
) : Serializable {

    constructor(name: String, icon: Int) : this(name, "", "", false, icon)

    var isSelected: Boolean
        @JvmName("isSelectedFlag") get() = selected
        @JvmName("setSelectedFlag") set(value) {
            selected = value
        }
}
