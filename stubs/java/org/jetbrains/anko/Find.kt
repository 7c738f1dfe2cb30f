/* Stand-in for Anko commons (org.jetbrains.anko): only the Activity.find extension the app calls.
 * Kotlin because it is a reified inline extension. */
@file:JvmName("AnkoFind")
package org.jetbrains.anko

import android.app.Activity
import android.view.View

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
