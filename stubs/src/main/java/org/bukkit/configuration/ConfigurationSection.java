package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection: dotted paths over nested maps.
 */
public class ConfigurationSection {

    protected final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    /** The value at the dotted path, or null. */
    public Object get(String path) {
        // Defaults never take part here, so a path with no value gives null, while Bukkit's get
        // falls back to the default added for that path.
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(key);
        }
        return value;
    }

    /** Sets the value at the dotted path, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = values;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }

    public boolean isSet(String path) { return get(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    /** The keys of this section, with those of the sections below it when deep. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof Map) getConfigurationSection(key).getKeys(true).forEach(k -> keys.add(key + "." + k));
        });
        return keys;
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    /** The list's plain values as strings; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean) result.add(item.toString());
            }
        }
        return result;
    }
}
