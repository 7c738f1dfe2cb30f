/*
 * Wraps one id string in a data class, so instances compare by value.
 */
package com.dralania.mokeng.app.event

data class EventOrderCreate(val id: String) {
}
