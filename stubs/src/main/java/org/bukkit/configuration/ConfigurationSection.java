// Stand-in for Paper's ConfigurationSection: YAML values read by dotted path.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigurationSection {
    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) { this.values = values; }

    private Object get(String path) {
        Object v = values;
        for (String key : path.split("\\.")) v = v instanceof Map<?, ?> m ? m.get(key) : null;
        return v;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection(m) : null;
    }

    /** The keys of this section in file order; the plugin reads only this level (deep is false). */
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored; Bukkit with true also lists nested dotted paths.
        Set<String> keys = new LinkedHashSet<>();
        for (Object k : values.keySet()) keys.add(String.valueOf(k));
        return keys;
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : String.valueOf(v);
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every element, even a map, becomes a string; Bukkit keeps only strings and primitive
        // wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) out.add(String.valueOf(o));
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }
}
