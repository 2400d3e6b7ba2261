// Stand-in (stubs/) for Bukkit's FileConfiguration: parsed YAML read by dotted paths, with defaults.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileConfiguration {

    private final Map<?, ?> values;
    private final Map<?, ?> defaults;

    /**
     * Bukkit's configuration starts empty and has YAML text loaded into it; this stub takes maps
     * already parsed.
     */
    public FileConfiguration(Map<?, ?> values, Map<?, ?> defaults) {
        this.values = values == null ? Map.of() : values;
        this.defaults = defaults == null ? Map.of() : defaults;
    }

    /** As in Bukkit, the getters that take a default do not look into the defaults. */
    private Object get(String path, boolean useDefaults) {
        Object v = find(values, path);
        return v == null && useDefaults ? find(defaults, path) : v;
    }

    private static Object find(Object node, String path) {
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = null;
            // YAML keys such as 0 are read as numbers; paths name them as text.
            for (Map.Entry<?, ?> en : map.entrySet()) {
                if (String.valueOf(en.getKey()).equals(part)) node = en.getValue();
            }
        }
        return node;
    }

    public boolean contains(String path) { return get(path, true) != null; }

    public String getString(String path, String def) {
        Object v = get(path, false);
        return v != null ? v.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, find(defaults, path) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, false) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, false) instanceof Number n ? n.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, false) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path, true) instanceof List<?> list) {
            for (Object o : list) if (o != null && !(o instanceof Map || o instanceof List)) out.add(o.toString());
        }
        return out;
    }
}
