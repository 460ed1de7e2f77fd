package dev.pawan.pxeffect.listeners;

import dev.pawan.pxeffect.PXEffectPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Starts the countdown of a player who joins without one.
 *
 * <p>A player who already has an entry, kept by {@link PlayerQuitListener}, resumes it.
 */
public final class PlayerJoinListener implements Listener {

    private final PXEffectPlugin plugin;

    public PlayerJoinListener(PXEffectPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Gives a player without a cooldown entry the average of the tracked countdowns.
     *
     * @param event the join event
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Only players with no entry are synced. An entry kept across a quit resumes where it
        // stopped instead of taking the average.
        if (!plugin.getEffectManager().hasCooldownEntry(event.getPlayer().getUniqueId())) {
            plugin.getEffectManager().syncNewPlayer(event.getPlayer());
        }
    }
}
