/*
 * Gives EventBus a prebuilt table of subscriber classes and their handler methods. The static
 * block fills the map once when the class loads, through putIndex, keyed by each subscriber class.
 * getSubscriberInfo is a plain lookup in that map.
 */
package cn.rongcloud.sealmeeting.eventbus;

import com.mivinia.shougangtong.kit.RceApp;
import com.mivinia.shougangtong.kit.events.ImResults;
import com.mivinia.shougangtong.kit.ui.MainActivity;
import com.mivinia.shougangtong.lib.message2.MessageHolder;

import io.rong.imkit.model.Event;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Maps subscriber classes to their EventBus handler methods.
 */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class, so a second entry for the same class would replace the first.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag asks EventBus to also consult superclass subscriber info. The
        // five-argument entries set priority 100 and non-sticky delivery; the three-argument ones
        // keep EventBus defaults. The methods both named onEventMainThread are told apart by their
        // event type.
        putIndex(new SimpleSubscriberInfo(RceApp.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onImConnectStatusChangeEvent", MessageHolder.ConnectionStatusHolder.class, ThreadMode.MAIN, 100, false),
            new SubscriberMethodInfo("onReceiveInactiveEvent", MessageHolder.Placeholder.class, ThreadMode.MAIN, 100, false),
            new SubscriberMethodInfo("onOffLineEvent", ImResults.EmptyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", Event.UniAppStartResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventMainThread", com.mivinia.shougangtong.lib.model.Event.showFloatBtnEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventMainThread", Event.ChangeTokenPwdNotMatch.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not put into the map here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
