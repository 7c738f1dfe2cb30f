/*
 * Pairs an id with a name; two instances with the same id and name are equal.
 */
package com.dralania.mokeng.app.event.newversion

data class TopicEvent(val id: String, val name: String)
