package com.dralania.mokeng.app.utils.network

/**
 * Marks a method of an object registered with NetWorkMonitorManager that takes a NetWorkState.
 * It is called when the network changes to one of monitorFilter (to any, when it is empty).
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NetWorkMonitor(val monitorFilter: Array<NetWorkState> = [])
