package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for Bukkit's YamlConfiguration, read and written by SnakeYAML.
 */
public final class YamlConfiguration extends FileConfiguration {

    final Map<String, Object> defaults = new LinkedHashMap<>();
    String header;

    /** Reads the file; a missing or unreadable file gives an empty configuration, as on Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            Object root = new Yaml().load(Files.readString(file.toPath()));
            if (root instanceof Map<?, ?> map) config.values.putAll(withStringKeys(map));
        } catch (IOException | YAMLException e) {
            Logger.getLogger("Stand-in").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> m ? withStringKeys(m) : value));
        return result;
    }

    /** Keeps a value to copy in when the options ask for defaults. */
    public void addDefault(String path, Object value) {
        // Defaults are only stored here, so reads never fall back to them as on Bukkit; they reach
        // the values only through a later copyDefaults(true).
        defaults.put(path, value);
    }

    public YamlConfigurationOptions options() {
        return new YamlConfigurationOptions(this);
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (header != null) header.lines().forEach(line -> text.append("# ").append(line).append('\n'));
        text.append(new Yaml(options).dump(values));
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
