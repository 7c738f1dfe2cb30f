/* Stand-in for MVPArms (com.jess.arms): the list of live Activities, fed by BaseApplication's ActivityLifecycleCallbacks. */
package com.jess.arms.integration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activityList = new ArrayList<>();
    private Activity currentActivity;
    private Application application;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    /** Live Activities, oldest first. */
    public List<Activity> getActivityList() {
        return activityList;
    }

    /** The most recently created Activity still alive, or null. */
    public Activity getTopActivity() {
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /** The Activity in the foreground (resumed and not yet stopped), or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity findActivity(Class<?> activityClass) {
        for (Activity activity : activityList) {
            if (activity.getClass().equals(activityClass)) {
                return activity;
            }
        }
        return null;
    }

    public boolean activityClassIsLive(Class<?> activityClass) {
        return findActivity(activityClass) != null;
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /** Starts {@code intent} from the top Activity, or from the Application as a new task when none is alive. */
    public void startActivity(Intent intent) {
        Activity top = getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else if (application != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }
}
