// Stand-in for the Cosmic platform: a form's runtime layout, its plug-ins and its operations.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();
    private final List<String> plugins = new ArrayList<>();
    private final Map<String, Map<String, Object>> operations = new LinkedHashMap<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public ControlAp<?> getItem(String id) {
        for (ControlAp<?> item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The class names of the form's plug-ins. */
    public List<String> getPlugins() {
        return plugins;
    }

    /** The form's operations: key to parameters. */
    public Map<String, Map<String, Object>> getOperations() {
        return operations;
    }
}
