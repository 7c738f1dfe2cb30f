/*
 * Stand-in for MVPArms (com.jess.arms): the Application named in the manifest. It reads the ConfigModules named in the
 * manifest's meta-data (value "ConfigModule"), builds the AppComponent from their options, registers their Activity and
 * Fragment lifecycle callbacks, runs their AppLifecycles, keeps AppManager up to date and feeds the lifecycle subjects of
 * ActivityLifecycleable / FragmentLifecycleable screens.
 */
package com.jess.arms.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.jess.arms.base.delegate.AppLifecycles;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.module.GlobalConfigModule;
import com.jess.arms.integration.AppManager;
import com.jess.arms.integration.ConfigModule;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.integration.RepositoryManager;
import com.jess.arms.integration.cache.Cache;
import com.jess.arms.integration.cache.IntelligentCache;
import com.jess.arms.integration.lifecycle.ActivityLifecycleable;
import com.jess.arms.integration.lifecycle.FragmentLifecycleable;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * Wires in the ConfigModules much as MVPArms does, but builds the AppComponent by hand instead of
 * through Dagger. Its Activity and Fragment callbacks only keep AppManager current and feed the
 * RxLifecycle subjects. Unlike MVPArms, it never calls setupActivityComponent on IActivity screens
 * or setupFragmentComponent on IFragment screens, and never registers them with an event bus, so
 * those screens must not rely on that here.
 */
public class BaseApplication extends Application implements App {

    private static final String CONFIG_MODULE_VALUE = "ConfigModule";
    private static final int EXTRAS_MAX_SIZE = 100;

    private final List<ConfigModule> modules = new ArrayList<>();
    private final List<AppLifecycles> appLifecycles = new ArrayList<>();
    private final List<ActivityLifecycleCallbacks> activityLifecycles = new ArrayList<>();
    private final List<FragmentManager.FragmentLifecycleCallbacks> fragmentLifecycles = new ArrayList<>();
    private final List<ActivityLifecycleCallbacks> registered = new ArrayList<>();
    private AppComponent appComponent;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        modules.addAll(parseConfigModules(base));
        for (ConfigModule module : modules) {
            module.injectAppLifecycle(base, appLifecycles);
            module.injectActivityLifecycle(base, activityLifecycles);
        }
        for (AppLifecycles lifecycle : appLifecycles) {
            lifecycle.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalConfigModule.Builder builder = GlobalConfigModule.builder();
        for (ConfigModule module : modules) {
            module.applyOptions(this, builder);
        }
        appComponent = new Component(this, builder.build());
        AppManager.getAppManager().init(this);
        for (ConfigModule module : modules) {
            module.injectFragmentLifecycle(this, fragmentLifecycles);
        }
        register(new FrameworkActivityCallbacks());
        for (ActivityLifecycleCallbacks callbacks : activityLifecycles) {
            register(callbacks);
        }
        for (AppLifecycles lifecycle : appLifecycles) {
            lifecycle.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (ActivityLifecycleCallbacks callbacks : registered) {
            unregisterActivityLifecycleCallbacks(callbacks);
        }
        registered.clear();
        for (AppLifecycles lifecycle : appLifecycles) {
            lifecycle.onTerminate(this);
        }
    }

    @Override
    public AppComponent getAppComponent() {
        if (appComponent == null) {
            throw new IllegalStateException("AppComponent is built in BaseApplication.onCreate");
        }
        return appComponent;
    }

    private void register(ActivityLifecycleCallbacks callbacks) {
        registerActivityLifecycleCallbacks(callbacks);
        registered.add(callbacks);
    }

    /** Instantiates every class named by a manifest meta-data entry whose value is "ConfigModule". */
    private static List<ConfigModule> parseConfigModules(Context context) {
        List<ConfigModule> result = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return result;
            }
            for (String key : info.metaData.keySet()) {
                if (CONFIG_MODULE_VALUE.equals(info.metaData.get(key))) {
                    Object module = Class.forName(key).getDeclaredConstructor().newInstance();
                    if (!(module instanceof ConfigModule)) {
                        throw new IllegalStateException(key + " does not implement ConfigModule");
                    }
                    result.add((ConfigModule) module);
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to read the ConfigModules from the manifest", e);
        }
        return result;
    }

    /** The AppComponent: one of each app-wide object, built from the GlobalConfigModule. */
    private static final class Component implements AppComponent {
        private final IRepositoryManager repositoryManager;
        private final RxErrorHandler rxErrorHandler;
        private final Gson gson;
        private final Cache<String, Object> extras = new IntelligentCache<>(EXTRAS_MAX_SIZE);

        Component(Application application, GlobalConfigModule config) {
            repositoryManager = new RepositoryManager(application, config);
            rxErrorHandler = config.provideRxErrorHandler(application);
            gson = config.provideGson(application);
        }

        @Override
        public AppManager appManager() {
            return AppManager.getAppManager();
        }

        @Override
        public IRepositoryManager repositoryManager() {
            return repositoryManager;
        }

        @Override
        public RxErrorHandler rxErrorHandler() {
            return rxErrorHandler;
        }

        @Override
        public Gson gson() {
            return gson;
        }

        @Override
        public Cache<String, Object> extras() {
            return extras;
        }
    }

    /** Keeps AppManager current, feeds ActivityLifecycleable subjects and hooks the Fragment callbacks on each FragmentActivity. */
    private final class FrameworkActivityCallbacks implements ActivityLifecycleCallbacks {

        private final FragmentCallbacks fragmentCallbacks = new FragmentCallbacks();

        private void emit(Activity activity, ActivityEvent event) {
            if (activity instanceof ActivityLifecycleable) {
                ((ActivityLifecycleable) activity).provideLifecycleSubject().onNext(event);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppManager.getAppManager().addActivity(activity);
            if (activity instanceof FragmentActivity) {
                FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                manager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
                for (FragmentManager.FragmentLifecycleCallbacks callbacks : fragmentLifecycles) {
                    manager.registerFragmentLifecycleCallbacks(callbacks, true);
                }
            }
            emit(activity, ActivityEvent.CREATE);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            emit(activity, ActivityEvent.START);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppManager.getAppManager().setCurrentActivity(activity);
            emit(activity, ActivityEvent.RESUME);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            emit(activity, ActivityEvent.PAUSE);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (AppManager.getAppManager().getCurrentActivity() == activity) {
                AppManager.getAppManager().setCurrentActivity(null);
            }
            emit(activity, ActivityEvent.STOP);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            emit(activity, ActivityEvent.DESTROY);
            AppManager.getAppManager().removeActivity(activity);
        }
    }

    /** Feeds FragmentLifecycleable subjects. */
    private static final class FragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

        private static void emit(Fragment fragment, FragmentEvent event) {
            if (fragment instanceof FragmentLifecycleable) {
                ((FragmentLifecycleable) fragment).provideLifecycleSubject().onNext(event);
            }
        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            emit(f, FragmentEvent.ATTACH);
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            emit(f, FragmentEvent.CREATE);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            emit(f, FragmentEvent.CREATE_VIEW);
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.START);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.RESUME);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.PAUSE);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.STOP);
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.DESTROY_VIEW);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.DESTROY);
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            emit(f, FragmentEvent.DETACH);
        }
    }
}
