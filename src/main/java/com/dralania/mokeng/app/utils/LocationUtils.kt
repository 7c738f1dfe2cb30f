package com.dralania.mokeng.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import java.util.concurrent.atomic.AtomicReference

object LocationUtils {
    private val lastLocation = AtomicReference<Location>()

    /**
     * The last position getCNBylocation found, null before one is known. It keeps the type
     * AtomicReference gives it, so callers may check it for null and then read it directly.
     */
    val location get() = lastLocation.get()

    /**
     * Takes the device's last known position (GPS, network or passive, the newest) into
     * location; needs the location permission, and leaves location as it was without one.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getCNBylocation(context: Context?) {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val newest = try {
            manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        if (newest != null) lastLocation.set(newest)
    }
}
