package dev.pawan.pxeffect.listeners;

import dev.pawan.pxeffect.PXEffectPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Cleans up per-player resources when they quit.
 *
 * <p>Removes their boss bar track entry so the map doesn't grow unbounded.
 * Cooldown data is kept - players keep their remaining timer even if they
 * log out mid-cycle.
 */
public final class PlayerQuitListener implements Listener {

    private final PXEffectPlugin plugin;

    public PlayerQuitListener(PXEffectPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Removes the player's boss bar tracking entry on disconnect.
     *
     * @param event the quit event
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Only the map entry is dropped; the cooldown stays so the timer resumes on rejoin, and a
        // new bar is created by updateBossBar.
        plugin.getEffectManager().cleanupBossBar(event.getPlayer().getUniqueId());
    }
}
