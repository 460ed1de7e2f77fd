/*
 * Runs a repeating task that counts down each online player's effect cooldown, applies an effect
 * when it reaches zero, and refreshes the action-bar and boss-bar countdowns. Nothing happens
 * until start() runs; calling it again replaces the task, and shutdown() cancels it.
 */
package dev.pawan.pxeffect.scheduler;

import dev.pawan.pxeffect.PXEffectPlugin;
import dev.pawan.pxeffect.managers.EffectManager;
import dev.pawan.pxeffect.managers.MessageManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class EffectScheduler {

    private final PXEffectPlugin plugin;
    private BukkitTask tickTask;

    public EffectScheduler(PXEffectPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Cancelling any existing task first keeps a second start() call from running two timers
        // that would tick cooldowns twice per second.
        if (tickTask != null && !tickTask.isCancelled()) {
            tickTask.cancel();
        }
        // The interval is read once and captured by the task, so a changed interval applies only
        // after start() runs again, while the flags and format are reread every tick; the 20-tick
        // delay and period give about one run per second.
        long intervalSec = plugin.getConfigManager().getInterval();
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            EffectManager em = plugin.getEffectManager();
            MessageManager msg = plugin.getMessageManager();
            boolean actionBarOn = plugin.getConfigManager().isActionBarEnabled();
            boolean bossBarOn = plugin.getConfigManager().isBossBarEnabled();
            String abFormat = plugin.getConfigManager().getActionBarFormat();
            em.tickCooldowns();
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID uuid = player.getUniqueId();
                if (!em.hasCooldownEntry(uuid)) {
                    em.syncNewPlayer(player);
                }
                long remaining = em.getRemaining(uuid);
                // At zero the cooldown resets to the full interval whether or not the player was
                // eligible, so with an interval of 300 an ineligible player waits another 300
                // seconds before the next check.
                if (remaining == 0) {
                    if (em.isEligible(player)) {
                        em.applyEffectToPlayer(player);
                    }
                    em.setCooldown(uuid, intervalSec);
                    remaining = intervalSec;
                }
                if (actionBarOn) {
                    String timeStr = MessageManager.formatCountdown(remaining);
                    msg.sendActionBar(player, abFormat, MessageManager.placeholders("time", timeStr));
                }
                if (bossBarOn) {
                    em.updateBossBar(player, remaining, intervalSec);
                }
            }
        }, 20L, 20L);
    }

    public void shutdown() {
        if (tickTask != null && !tickTask.isCancelled()) {
            tickTask.cancel();
            tickTask = null;
        }
    }

    public boolean isRunning() {
        return tickTask != null && !tickTask.isCancelled();
    }
}
