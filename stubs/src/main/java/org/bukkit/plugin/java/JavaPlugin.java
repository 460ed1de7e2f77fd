package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin: a plug-in's base class, set up and enabled by the stand-in
 * {@link Server}.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server once it has made the plug-in, before enabling it. */
    public final void init(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
        this.dataFolder = new File(server.getPluginsFolder(), description.getName());
        this.logger = server.createLogger(description.getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Marks the plug-in enabled or disabled, then calls onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public final boolean isEnabled() { return enabled; }
    @Override
    public final PluginDescriptionFile getDescription() { return description; }
    @Override
    public final Logger getLogger() { return logger; }
    public final Server getServer() { return server; }
    public final File getDataFolder() { return dataFolder; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, this sets no defaults from the jar's config.yml.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a resource of the plug-in into its data folder, keeping a file already there unless told to replace it. */
    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            // An existing file is kept silently here; Bukkit logs a warning.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + name + " to " + out + ": " + e);
        }
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }
}
