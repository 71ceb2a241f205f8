// Stand-in for the IM SDK's module registry: message routers and library modules see every received message.
package io.rong.imlib;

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
