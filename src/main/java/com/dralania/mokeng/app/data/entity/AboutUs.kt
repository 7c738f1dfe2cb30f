/*
 * A mutable pair of a name and a result text, implementing Java Serializable.
 */
package com.dralania.mokeng.app.data.entity

import java.io.Serializable

data class AboutUs(var name: String, var result: String):Serializable
