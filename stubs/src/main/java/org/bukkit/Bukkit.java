package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Bukkit's static gateway: every call goes to the one running stand-in {@link Server}.
 */
public final class Bukkit {

    /**
     * Each setServer replaces it; Bukkit refuses a second server.
     */
    private static Server server;

    private Bukkit() {
    }

    /** Makes the given server the one every static call reaches. */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
}
