package org.bukkit.configuration.file;

/**
 * Stand-in for Bukkit's YamlConfigurationOptions: the header and the copying of defaults.
 */
public final class YamlConfigurationOptions {

    private final YamlConfiguration config;

    YamlConfigurationOptions(YamlConfiguration config) {
        this.config = config;
    }

    public YamlConfigurationOptions header(String header) {
        config.header = header;
        return this;
    }

    /** When true, sets every default whose path has no value yet. */
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        // Copies once now; Bukkit keeps a flag.
        if (copy) config.defaults.forEach((path, value) -> { if (!config.isSet(path)) config.set(path, value); });
        return this;
    }
}
