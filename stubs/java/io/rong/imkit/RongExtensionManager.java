// Stand-in for the IM UI kit's RongExtensionManager: the registered extension modules and the proxy that
// may filter them.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();
    private static IExtensionProxy extensionProxy;
    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() { return INSTANCE; }

    public static void setExtensionProxy(IExtensionProxy proxy) { extensionProxy = proxy; }

    public static IExtensionProxy getExtensionProxy() { return extensionProxy; }

    public void registerExtensionModule(IExtensionModule module) {
        if (module == null || modules.contains(module)) return;
        modules.add(module);
        module.onInit(RongIM.getAppKey());
    }

    public void unregisterExtensionModule(IExtensionModule module) { modules.remove(module); }

    public List<IExtensionModule> getExtensionModules() { return modules; }
}
