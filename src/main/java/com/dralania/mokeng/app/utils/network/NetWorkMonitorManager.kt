/*
 * Keeps one app-wide watcher. init registers a connectivity broadcast receiver, each broadcast is
 * turned into a NetWorkState, and only a change from the last state is dispatched. register scans
 * an object for public @NetWorkMonitor methods that take a single NetWorkState and keeps them
 * until unregister. On a change, each kept method whose filter allows the new state is invoked on
 * the main thread.
 */
package com.dralania.mokeng.app.utils.network

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import timber.log.Timber
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * Watches the connectivity of the device and calls the @NetWorkMonitor methods of the registered
 * objects (on the main thread) when the network type changes.
 */
class NetWorkMonitorManager private constructor() {
    private var application: Application? = null
    /**
     * Seeded by init, so a broadcast that reports the state the device already had dispatches
     * nothing.
     */
    private var lastState: NetWorkState? = null
    /**
     * A concurrent map lets objects be added or removed from any thread while the main thread
     * walks it; each target is held until unregister.
     */
    private val targets = ConcurrentHashMap<Any, List<Method>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onNetworkChanged(currentState(context))
        }
    }

    fun init(application: Application) {
        // Only the first call takes effect; later calls are ignored, whatever Application they
        // pass.
        if (this.application != null) return
        this.application = application
        lastState = currentState(application)
        @Suppress("DEPRECATION")
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        mainHandler.post { application.registerReceiver(receiver, filter) }
    }

    /**
     * Registering the same object again replaces its methods. javaClass.methods sees public
     * methods only, inherited ones included.
     */
    fun register(target: Any) {
        val methods = target.javaClass.methods.filter {
            it.isAnnotationPresent(NetWorkMonitor::class.java) &&
                it.parameterTypes.size == 1 && it.parameterTypes[0] == NetWorkState::class.java
        }
        targets[target] = methods
    }

    fun unregister(target: Any) {
        targets.remove(target)
    }

    private fun onNetworkChanged(state: NetWorkState) {
        if (state == lastState) return
        lastState = state
        mainHandler.post {
            for ((target, methods) in targets) {
                for (method in methods) {
                    // An empty filter means every state. A method that throws is logged, and the
                    // others still run.
                    val filter = method.getAnnotation(NetWorkMonitor::class.java)?.monitorFilter ?: continue
                    if (filter.isNotEmpty() && state !in filter) continue
                    try {
                        method.invoke(target, state)
                    } catch (e: Exception) {
                        Timber.e(e, "NetWorkMonitor %s failed", method.name)
                    }
                }
            }
        }
    }

    private fun currentState(context: Context): NetWorkState {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetWorkState.NONE
        // On API 23 and up, Wi-Fi wins over cellular, and any other network with internet
        // (ethernet, for example) counts as WIFI. Older devices map every connected non-Wi-Fi type
        // to GPRS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NetWorkState.NONE
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetWorkState.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetWorkState.GPRS
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetWorkState.WIFI
                else -> NetWorkState.NONE
            }
        }
        @Suppress("DEPRECATION")
        val info = manager.activeNetworkInfo
        @Suppress("DEPRECATION")
        return when {
            info == null || !info.isConnected -> NetWorkState.NONE
            info.type == ConnectivityManager.TYPE_WIFI -> NetWorkState.WIFI
            else -> NetWorkState.GPRS
        }
    }

    companion object {
        private val instance = NetWorkMonitorManager()

        @JvmStatic
        fun getInstance(): NetWorkMonitorManager = instance
    }
}
