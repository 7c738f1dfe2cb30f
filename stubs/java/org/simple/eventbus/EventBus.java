/* Stand-in for AndroidEventBus (org.simple.eventbus): only what the app calls. */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.simple.eventbus.matchpolicy.MatchPolicy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers posted events to the @Subscriber methods of registered objects (declared in their
 * class or its superclasses) whose tag equals the post's tag and whose parameter type is one the
 * match policy gives for the event (by default the event's class, its superclasses and its
 * interfaces). Delivery runs on the main thread: at once when posted from it, otherwise through
 * a main-Looper Handler.
 */
public class EventBus {

    private static final String TAG = "EventBus";
    private static volatile EventBus sDefault;

    private final Map<EventType, CopyOnWriteArrayList<Subscription>> mSubscriptions = new ConcurrentHashMap<>();
    private final Map<Object, List<Subscription>> mBySubscriber = new IdentityHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile MatchPolicy mMatchPolicy = new DefaultMatchPolicy();

    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) {
                    sDefault = new EventBus();
                }
            }
        }
        return sDefault;
    }

    public void setMatchPolicy(MatchPolicy policy) {
        mMatchPolicy = policy != null ? policy : new DefaultMatchPolicy();
    }

    public synchronized void register(Object subscriber) {
        if (subscriber == null || mBySubscriber.containsKey(subscriber)) {
            return;
        }
        List<Subscription> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = subscriber.getClass(); c != null && !isSystemClass(c.getName()); c = c.getSuperclass()) {
            Method[] methods;
            try {
                methods = c.getDeclaredMethods();
            } catch (Throwable t) {
                Log.w(TAG, "cannot read the methods of " + c.getName(), t);
                continue;
            }
            for (Method method : methods) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                Class<?>[] params = method.getParameterTypes();
                if (annotation == null || params.length != 1) {
                    continue;
                }
                // A subclass's subscriber replaces the one it overrides.
                if (!seen.add(method.getName() + "(" + params[0].getName() + ")")) {
                    continue;
                }
                method.setAccessible(true);
                EventType type = new EventType(box(params[0]), annotation.tag());
                Subscription subscription = new Subscription(subscriber, method);
                found.add(subscription);
                CopyOnWriteArrayList<Subscription> list = mSubscriptions.get(type);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    mSubscriptions.put(type, list);
                }
                list.add(subscription);
            }
        }
        mBySubscriber.put(subscriber, found);
    }

    public synchronized void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> removed = mBySubscriber.remove(subscriber);
        if (removed == null) {
            return;
        }
        for (Subscription subscription : removed) {
            subscription.active = false;
        }
        for (CopyOnWriteArrayList<Subscription> list : mSubscriptions.values()) {
            list.removeAll(removed);
        }
    }

    public void post(Object event) {
        post(event, EventType.DEFAULT_TAG);
    }

    public void post(final Object event, String tag) {
        if (event == null) {
            return;
        }
        List<EventType> types = mMatchPolicy.findMatchEventTypes(new EventType(event.getClass(), tag), event);
        if (types == null || types.isEmpty()) {
            return;
        }
        final Set<Subscription> targets = new LinkedHashSet<>();
        for (EventType type : types) {
            List<Subscription> list = mSubscriptions.get(type);
            if (list != null) {
                targets.addAll(list);
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // Delivery always lands on the main thread here, because this stub's Subscriber has no
        // thread mode. AndroidEventBus reads a mode from @Subscriber, and with POST or ASYNC it
        // runs the method on the posting thread or on a background thread instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(targets, event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(targets, event);
                }
            });
        }
    }

    private static void deliver(Set<Subscription> targets, Object event) {
        for (Subscription subscription : targets) {
            if (!subscription.active) {
                continue;
            }
            try {
                subscription.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "subscriber " + subscription.method + " failed", e.getCause());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                Log.e(TAG, "cannot call subscriber " + subscription.method, e);
            }
        }
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return type;
    }

    private static final class Subscription {

        final Object subscriber;
        final Method method;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }

    /** The event's class, its superclasses and all the interfaces they implement, with the post's tag. */
    private static final class DefaultMatchPolicy implements MatchPolicy {

        @Override
        public List<EventType> findMatchEventTypes(EventType type, Object aEvent) {
            Set<Class<?>> classes = new LinkedHashSet<>();
            for (Class<?> c = type.paramClass; c != null; c = c.getSuperclass()) {
                classes.add(c);
                addInterfaces(c, classes);
            }
            List<EventType> result = new ArrayList<>(classes.size());
            for (Class<?> c : classes) {
                result.add(new EventType(c, type.tag));
            }
            return result;
        }

        private static void addInterfaces(Class<?> c, Set<Class<?>> into) {
            for (Class<?> i : c.getInterfaces()) {
                if (into.add(i)) {
                    addInterfaces(i, into);
                }
            }
        }
    }
}
