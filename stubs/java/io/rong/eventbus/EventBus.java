// Stand-in for the IM SDK's event bus: subscribers' public one-argument methods named onEvent (posting thread),
// onEventMainThread (main Looper), onEventBackgroundThread and onEventAsync (worker thread) receive every posted
// event whose type fits their parameter. Sticky events are kept per class and delivered on registerSticky.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    private static volatile EventBus defaultInstance;

    private enum Mode { POSTING, MAIN, BACKGROUND, ASYNC }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        final Mode mode;

        Subscription(Object subscriber, Method method, Mode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = wrap(method.getParameterTypes()[0]);
            this.mode = mode;
        }
    }

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "EventBus");
        t.setDaemon(true);
        return t;
    });
    private Handler mainHandler;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) defaultInstance = new EventBus();
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        register(subscriber, false);
    }

    public void registerSticky(Object subscriber) {
        register(subscriber, true);
    }

    private synchronized void register(Object subscriber, boolean sticky) {
        // Registering the same subscriber twice, or one with no matching onEvent methods, returns
        // quietly here, unlike greenrobot EventBus 2, which throws an EventBusException in both
        // cases.
        if (isRegistered(subscriber)) return;
        List<Subscription> found = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java.") && !c.getName().startsWith("androidx."); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Mode mode = modeOf(m.getName());
                if (mode == null || m.getParameterTypes().length != 1 || !Modifier.isPublic(m.getModifiers())
                        || Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()) continue;
                boolean overridden = false;
                for (Subscription s : found) {
                    if (s.method.getName().equals(m.getName()) && s.eventType == wrap(m.getParameterTypes()[0])) overridden = true;
                }
                if (overridden) continue;
                m.setAccessible(true);
                found.add(new Subscription(subscriber, m, mode));
            }
        }
        subscriptions.addAll(found);
        if (sticky) {
            for (Subscription s : found) {
                for (Object event : stickyEvents.values()) {
                    if (s.eventType.isInstance(event)) deliver(s, event);
                }
            }
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) if (s.subscriber == subscriber) return true;
        return false;
    }

    public synchronized void unregister(Object subscriber) {
        List<Subscription> gone = new ArrayList<>();
        for (Subscription s : subscriptions) if (s.subscriber == subscriber) gone.add(s);
        subscriptions.removeAll(gone);
    }

    public void post(Object event) {
        if (event == null) return;
        // Each matching subscriber is called at once, even when post runs inside another
        // subscriber, and nothing is posted when no subscriber matches; greenrobot EventBus
        // instead queues such nested posts per thread until the current event is done, and posts a
        // NoSubscriberEvent when none matched.
        for (Subscription s : subscriptions) {
            if (s.eventType.isInstance(event)) deliver(s, event);
        }
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public <T> T getStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.get(eventType));
    }

    public boolean removeStickyEvent(Object event) {
        return event != null && stickyEvents.remove(event.getClass(), event);
    }

    public <T> T removeStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.remove(eventType));
    }

    private void deliver(Subscription s, Object event) {
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        switch (s.mode) {
            case MAIN:
                if (onMain) invoke(s, event);
                else mainHandler().post(() -> invokeIfRegistered(s, event));
                break;
            // Background events go to a cached thread pool, so two of them may run at the same
            // time, unlike greenrobot EventBus, whose background poster runs them one after
            // another on a single thread.
            case BACKGROUND:
                if (!onMain) invoke(s, event);
                else executor.execute(() -> invokeIfRegistered(s, event));
                break;
            case ASYNC:
                executor.execute(() -> invokeIfRegistered(s, event));
                break;
            default:
                invoke(s, event);
        }
    }

    private void invokeIfRegistered(Subscription s, Object event) {
        if (subscriptions.contains(s)) invoke(s, event);
    }

    /** A subscriber's exception is logged and does not reach the poster or the other subscribers. */
    private static void invoke(Subscription s, Object event) {
        try {
            s.method.invoke(s.subscriber, event);
        } catch (InvocationTargetException e) {
            // Only a log entry is written here; greenrobot EventBus by default also posts a
            // SubscriberExceptionEvent.
            android.util.Log.e("EventBus", "Could not dispatch event " + event.getClass().getName() + " to "
                    + s.subscriber.getClass().getName() + "." + s.method.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    private static Mode modeOf(String name) {
        switch (name) {
            case "onEvent": return Mode.POSTING;
            case "onEventMainThread": return Mode.MAIN;
            case "onEventBackgroundThread": return Mode.BACKGROUND;
            case "onEventAsync": return Mode.ASYNC;
            default: return null;
        }
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
