// Stand-in for the IM SDK's module registry: message routers and library modules (the known ones the app holds, created at init) see every received message.
package io.rong.imlib;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Message;

public class ModuleManager {
    public interface MessageRouter {
        boolean onReceived(Message message, int left, boolean hasPackage, int offline);
    }

    private static final List<MessageRouter> routers = new CopyOnWriteArrayList<>();
    private static final List<AbstractIMLibExtensionModule> modules = new CopyOnWriteArrayList<>();

    public static void addMessageRouter(MessageRouter router) {
        if (router != null && !routers.contains(router)) routers.add(router);
    }

    public static void removeMessageRouter(MessageRouter router) {
        routers.remove(router);
    }

    public static void addModule(AbstractIMLibExtensionModule module) {
        if (module != null && !modules.contains(module)) modules.add(module);
    }

    /** Creates the library modules the SDK knows by name that the app holds, with their message types. */
    static void init(Context context, String appKey) {
        for (String name : new String[]{"io.rongcloud.moment.lib.RongMomentExtensionModule"}) {
            try {
                Class<? extends AbstractIMLibExtensionModule> c = Class.forName(name).asSubclass(AbstractIMLibExtensionModule.class);
                boolean added = false;
                for (AbstractIMLibExtensionModule m : modules) added |= c.isInstance(m);
                if (added) continue;
                AbstractIMLibExtensionModule module = c.getDeclaredConstructor().newInstance();
                if (module.getMessageContentList() != null) RongIMClient.registerMessageType(module.getMessageContentList());
                module.onCreate(context, appKey);
                addModule(module);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    public static List<AbstractIMLibExtensionModule> getModules() {
        return modules;
    }

    /** Offers a received message to the routers and modules; true when one of them consumed it. */
    static boolean route(Message message, int left, boolean offline) {
        boolean consumed = false;
        for (MessageRouter r : routers) consumed |= r.onReceived(message, left, false, offline ? 1 : 0);
        for (AbstractIMLibExtensionModule m : modules) m.onReceiveMessage(message, left, false, offline ? 1 : 0);
        return consumed;
    }
}
