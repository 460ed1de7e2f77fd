package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says.
 */
public final class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream pluginYml) {
        // Nothing is checked here, while Bukkit throws InvalidDescriptionException when name,
        // version or main is missing.
        this.yaml = new Yaml().load(pluginYml);
    }

    /** The description of a plug-in that has no plugin.yml. */
    public PluginDescriptionFile(String name, String version) {
        this.yaml = Map.of("name", name, "version", version);
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
    }
}
