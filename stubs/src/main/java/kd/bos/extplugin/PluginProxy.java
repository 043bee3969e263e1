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

    private final String extPointName;

    private PluginProxy(String extPointName) {
        this.extPointName = extPointName;
    }

    public static <T> PluginProxy<T> create(Object defaultPlugin, Class<T> type, String extPointName, Object param) {
        return new PluginProxy<>(extPointName);
    }

    /** Calls fn on every plug-in registered for the extension point, in registration order. */
    @SuppressWarnings("unchecked")
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<R> results = new ArrayList<>();
        for (Object plugin : REGISTRY.getOrDefault(extPointName, new ArrayList<>())) {
            results.add(fn.apply((T) plugin));
        }
        return results;
    }

    /** Registers an extension plug-in, as the platform's extension registry does. */
    public static void register(String extPointName, Object plugin) {
        REGISTRY.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public static void clear(String extPointName) {
        REGISTRY.remove(extPointName);
    }
}
