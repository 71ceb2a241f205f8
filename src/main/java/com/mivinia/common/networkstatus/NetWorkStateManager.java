/*
 * Keeps one process-wide list of subscriptions, one per annotated method found on each registered
 * object, and a single broadcast receiver for connectivity changes. register scans the object and
 * lazily registers the receiver with the application context. Each broadcast is turned into NONE,
 * WIFI or MOBILE by getState and handed to post, which calls every subscription whose filter
 * contains that state. All access to the list is synchronized on the single instance.
 */
package com.mivinia.common.networkstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivinia.common.application.MultiDexApp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calls the @NetWorkMonitor methods of registered objects when the connection type changes, with
 * the new NetWorkState, if it is in the method's filter.
 */
public class NetWorkStateManager {
    private static final NetWorkStateManager INSTANCE = new NetWorkStateManager();
    private final List<NetWorkSubscription> subscriptions = new ArrayList<>();
    private BroadcastReceiver receiver;

    public static NetWorkStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object target) {
        // getMethods lists public methods only, inherited ones included, and a method qualifies
        // only with exactly one parameter of type NetWorkState. Registering the same object twice
        // adds its methods twice, so each is then called twice per change.
        for (Method m : target.getClass().getMethods()) {
            NetWorkMonitor monitor = m.getAnnotation(NetWorkMonitor.class);
            if (monitor != null && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == NetWorkState.class) {
                NetWorkSubscription s = new NetWorkSubscription();
                s.setMethod(m);
                s.setTarget(target);
                s.setFilter(monitor.monitorFilter());
                subscriptions.add(s);
            }
        }
        Context context = MultiDexApp.getContext();
        // The receiver is made once and never replaced; if the application context is not set yet,
        // a later register tries again.
        if (receiver == null && context != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    post(getState(c));
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(Object target) {
        // Walking backwards lets remove(i) run without skipping the next element; targets are
        // matched by identity, not by equals.
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).getTarget() == target) {
                subscriptions.remove(i);
            }
        }
    }

    static NetWorkState getState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No manager, no active network, or a network that is not connected all yield NONE; any
        // connected type other than Wi-Fi counts as MOBILE.
        if (info == null || !info.isConnected()) {
            return NetWorkState.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkState.WIFI : NetWorkState.MOBILE;
    }

    synchronized void post(NetWorkState state) {
        // Iterating over a copy lets a subscriber register or unregister during its callback,
        // since the lock is re-entrant, without disturbing this loop.
        for (NetWorkSubscription s : new ArrayList<>(subscriptions)) {
            if (Arrays.asList(s.getFilter()).contains(state)) {
                try {
                    s.getMethod().invoke(s.getTarget(), state);
                } catch (Exception e) {
                    // a failing subscriber does not stop the others
                }
            }
        }
    }
}
