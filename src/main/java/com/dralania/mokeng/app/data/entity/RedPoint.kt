package com.dralania.mokeng.app.data.entity

/**
 * The badge state of one tab: type is the tab index, isPoint 1 shows the badge. The app creates
 * one per tab (RedPoint(index)) and copies isPoint from the server's entries.
 */
data class RedPoint(
    val type: Int,
    var isPoint: Int = 0
) {
    // Other spellings callers use for isPoint: the property IsPoint and a Java-style setter.
    // The JVM names are set so they do not clash with each other or with isPoint's accessors.
    @get:JvmName("IsPoint")
    @set:JvmName("IsPoint")
    var IsPoint: Int
        get() = isPoint
        set(value) {
            isPoint = value
        }

    fun setIsPoint(isPoint: Int) {
        this.isPoint = isPoint
    }
}
