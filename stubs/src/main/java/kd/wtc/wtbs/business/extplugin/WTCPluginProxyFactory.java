// Stand-in for the attendance base services class kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Extension points (by name) and the plug-ins registered on them; none are registered at start. */
public final class WTCPluginProxyFactory {
    private static final Map<String, List<Object>> REGISTERED = new LinkedHashMap<>();

    private WTCPluginProxyFactory() {
    }

    /** A proxy over the plug-ins registered on the extension point that are of the given type. */
    public static synchronized <T> WTCPluginProxy<T> create(Class<T> type, String extPoint) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : REGISTERED.getOrDefault(extPoint, new ArrayList<>())) {
            if (type.isInstance(plugin)) {
                plugins.add(type.cast(plugin));
            }
        }
        return new WTCPluginProxy<>(plugins);
    }

    /** Registers an extension plug-in on the extension point (as a customer's extension would be). */
    public static synchronized void register(String extPoint, Object plugin) {
        REGISTERED.computeIfAbsent(extPoint, k -> new ArrayList<>()).add(plugin);
    }

    /** Removes every plug-in registered on the extension point. */
    public static synchronized void unregisterAll(String extPoint) {
        REGISTERED.remove(extPoint);
    }
}
