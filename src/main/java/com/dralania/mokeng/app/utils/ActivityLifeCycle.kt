/*
 * Once registered with the Application, it writes a Timber debug line tagged with the Activity's
 * simple class name when an Activity is created, resumed or destroyed. It ignores start, pause,
 * stop and state saving, and it keeps no state, so one instance serves all Activities.
 */
package com.dralania.mokeng.app.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import timber.log.Timber

/**
 * Logs the lifecycle of every Activity of the app.
 */
class ActivityLifeCycle : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Timber.d("%s - onActivityCreated", activity.javaClass.simpleName)
    }

    /**
     * Left empty on purpose of the logging scheme: only creation, resume and destruction appear in
     * the trace.
     */
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        Timber.d("%s - onActivityResumed", activity.javaClass.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        Timber.d("%s - onActivityDestroyed", activity.javaClass.simpleName)
    }
}
