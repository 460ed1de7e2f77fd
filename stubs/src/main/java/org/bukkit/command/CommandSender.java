package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * Stand-in for Paper's CommandSender: an Adventure audience with a name and permissions.
 */
public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);
}
