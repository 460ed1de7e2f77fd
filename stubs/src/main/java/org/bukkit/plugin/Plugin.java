package org.bukkit.plugin;

import java.util.logging.Logger;

/**
 * Stand-in for Bukkit's Plugin.
 */
public interface Plugin {

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
