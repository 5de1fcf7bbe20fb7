// Stand-in for the attendance base services class kd.wtc.wtbs.business.extplugin.WTCPluginProxy.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The extension plug-ins registered on one extension point, called in the order of registration. */
public class WTCPluginProxy<T> {
    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        this.plugins = new ArrayList<>(plugins);
    }

    /** The registered plug-ins; empty when none, so that the caller keeps its own default. */
    public List<T> getPlugins() {
        return plugins;
    }

    /** Hands each registered plug-in to the action, which replaces the standard logic with the plug-in's. */
    public void invokeReplace(Consumer<T> action) {
        for (T plugin : plugins) {
            action.accept(plugin);
        }
    }
}
