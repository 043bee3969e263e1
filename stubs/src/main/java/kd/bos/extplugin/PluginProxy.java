// Stand-in for the Cosmic platform: calls the extension plug-ins registered for an extension point.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> REGISTRY = new ConcurrentHashMap<>();

    private final Object defaultPlugin;
    private final Class<T> type;
    private final String extPointName;

    private PluginProxy(Object defaultPlugin, Class<T> type, String extPointName) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
        this.extPointName = extPointName;
    }

    public static <T> PluginProxy<T> create(Object defaultPlugin, Class<T> type, String extPointName, Object param) {
        if (type == null) {
            throw new IllegalArgumentException("The plug-in type of extension point " + extPointName + " is missing.");
        }
        return new PluginProxy<>(defaultPlugin, type, extPointName);
    }

    // Calls fn on every registered plug-in in registration order; with none registered, on the default plug-in.
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<Object> plugins = extPointName == null ? null : REGISTRY.get(extPointName);
        List<Object> targets = new ArrayList<>();
        if (plugins != null && !plugins.isEmpty()) {
            targets.addAll(plugins);
        } else if (defaultPlugin != null) {
            targets.add(defaultPlugin);
        }
        List<R> results = new ArrayList<>();
        for (Object plugin : targets) {
            if (!type.isInstance(plugin)) {
                throw new IllegalStateException("Plug-in " + plugin.getClass().getName() + " of extension point "
                        + extPointName + " does not implement " + type.getName() + ".");
            }
            results.add(fn.apply(type.cast(plugin)));
        }
        return results;
    }

    public static void register(String extPointName, Object plugin) {
        if (extPointName == null || plugin == null) {
            throw new IllegalArgumentException("Both the extension point and the plug-in are required.");
        }
        REGISTRY.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public static void clear(String extPointName) {
        if (extPointName != null) {
            REGISTRY.remove(extPointName);
        }
    }
}
