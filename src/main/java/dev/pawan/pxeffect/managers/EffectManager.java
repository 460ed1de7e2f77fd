package dev.pawan.pxeffect.managers;

import dev.pawan.pxeffect.PXEffectPlugin;
import dev.pawan.pxeffect.config.ConfigManager;
import dev.pawan.pxeffect.hooks.WorldGuardHook;
import dev.pawan.pxeffect.stats.StatisticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages the core logic of the PXEffect system.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Per-player independent cooldowns</li>
 *   <li>Choosing and applying random effects</li>
 *   <li>Evaluating eligibility (bypass, blacklists, WorldGuard)</li>
 *   <li>Scaling effect tier based on player XP level</li>
 *   <li>Driving per-player boss bar countdown display</li>
 *   <li>Sound and particle playback matched to effect polarity</li>
 *   <li>Persisting and restoring cooldowns across restarts</li>
 * </ul>
 */
public final class EffectManager {

    /**
     * The main plugin instance.
     */
    private final PXEffectPlugin plugin;

    /**
     * Source of randomness for picking effects.
     */
    private final Random random = new Random();

    /**
     * Stores per-player cooldown seconds remaining.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    /**
     * Stores the boss bar instance shown to each player.
     */
    private final Map<UUID, BossBar> bossBars = new ConcurrentHashMap<>();

    /**
     * Constructor initializes the manager and loads persisted cooldowns if enabled.
     *
     * @param plugin The main plugin instance.
     */
    public EffectManager(PXEffectPlugin plugin) {
        // The config manager must already exist on the plugin, because cooldown restore is read
        // from it during construction.
        this.plugin = plugin;
        if (plugin.getConfigManager().isCooldownRestoreEnabled()) {
            loadCooldowns();
        }
    }

    /**
     * Called on plugin reload. Removes all boss bars so they are rebuilt with
     * fresh config values on the next update.
     */
    public void reload() {
        // Bars of offline players cannot be hidden here; they are simply dropped from the map
        // along with the rest.
        for (var entry : bossBars.entrySet()) {
            Player p = Bukkit.getPlayer(entry.getKey());
            if (p != null) p.hideBossBar(entry.getValue());
        }
        bossBars.clear();
    }

    // -------------------------------------------------------------------------
    //  Apply effects to all online players
    // -------------------------------------------------------------------------

    /**
     * Applies random effects to every eligible online player immediately.
     */
    public void applyEffectsToAll() {
        ConfigManager cfg = plugin.getConfigManager();
        long intervalSec = cfg.getInterval();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!isEligible(player)) continue;
            applyEffectToPlayer(player);
            // Reset their individual cooldown so the countdown starts fresh
            cooldowns.put(player.getUniqueId(), intervalSec);
        }
    }

    /**
     * Applies one random effect to a single player respecting all settings,
     * scaling effects by player level, and triggering sound and particle feedback.
     *
     * @param player the target player
     */
    public void applyEffectToPlayer(Player player) {
        ConfigManager cfg = plugin.getConfigManager();
        StatisticsManager stats = plugin.getStatisticsManager();
        MessageManager msg = plugin.getMessageManager();

        List<PotionEffectType> pool = new ArrayList<>();
        if (cfg.isPositiveEnabled()) pool.addAll(cfg.getPositiveEffects());
        if (cfg.isNegativeEnabled()) pool.addAll(cfg.getNegativeEffects());
        // With both polarities disabled or both lists empty, nothing is applied, recorded or
        // announced.
        if (pool.isEmpty()) return;

        PotionEffectType chosen = pool.get(random.nextInt(pool.size()));
        // Polarity is decided by membership in the positive list even when positive effects are
        // disabled, so a type listed in both lists always counts as positive.
        boolean isPositive = cfg.getPositiveEffects().contains(chosen);

        // Calculate amplifier bracket based on current player experience level
        int amplifier = getAmplifierForPlayer(player, cfg);
        int durationTicks = cfg.getEffectDurationTicks();

        // Instant effects act once, so the configured duration would be meaningless for them.
        if (isInstantEffect(chosen)) {
            // HEAL / HARM are instant, so they get a 1-tick duration
            player.addPotionEffect(new PotionEffect(chosen, 1, amplifier, false, true));
        } else {
            player.addPotionEffect(new PotionEffect(
                    chosen, durationTicks, amplifier, false, true));
        }

        // Statistics + chat message
        stats.record(chosen, isPositive);
        String effectName = MessageManager.formatEffectName(chosen);
        String levelStr = MessageManager.formatLevel(amplifier);
        Map<String, String> ph = MessageManager.placeholders("effect", effectName, "level", levelStr);

        String chatKey = isPositive ? "positive-effect" : "negative-effect";
        msg.send(player, chatKey, ph);

        if (cfg.isTitleEnabled()) {
            String titleKey = isPositive ? "positive-title" : "negative-title";
            String subtitleKey = isPositive ? "positive-subtitle" : "negative-subtitle";
            msg.sendTitle(player, titleKey, subtitleKey, ph,
                    cfg.getTitleFadeIn(), cfg.getTitleStay(), cfg.getTitleFadeOut());
        }

        // Trigger sounds and particles
        playEffectSound(player, isPositive, cfg);
        spawnParticles(player, isPositive, cfg);

        plugin.getConfigManager().debug(
                "Applied " + chosen.getName() + " Amp:" + amplifier + " to " + player.getName());
    }

    // -------------------------------------------------------------------------
    //  Eligibility
    // -------------------------------------------------------------------------

    /**
     * Checks whether a player is eligible for receiving random effects based on bypass permissions and world/region blacklists.
     *
     * @param player The player to evaluate.
     * @return true if the player is eligible, false otherwise.
     */
    public boolean isEligible(Player player) {
        ConfigManager cfg = plugin.getConfigManager();

        // Bypass permission
        if (player.hasPermission("pxeffect.bypass")) return false;

        // World blacklist
        String worldName = player.getWorld().getName();
        if (cfg.getWorldBlacklist().contains(worldName)) return false;

        // Per-world enabled flag
        Boolean worldEnabled = cfg.getPerWorldEnabled().get(worldName);
        // Worlds missing from the per-world map count as enabled; only an explicit false blocks.
        if (worldEnabled != null && !worldEnabled) return false;

        // WorldGuard region blacklist
        WorldGuardHook wg = plugin.getWorldGuardHook();
        // The hook is absent when WorldGuard is not installed, in which case region blacklists are
        // ignored.
        if (wg != null) {
            Set<String> regions = wg.getRegionIds(player);
            for (String blocked : cfg.getRegionBlacklist()) {
                if (regions.contains(blocked)) return false;
            }
        }

        return true;
    }

    /**
     * Determines the amplifier bracket for a player based on their current experience level.
     *
     * @param player The player.
     * @param cfg    The configuration manager.
     * @return The calculated amplifier (level bracket).
     */
    public int getAmplifierForPlayer(Player player, ConfigManager cfg) {
        if (!cfg.isXpScalingEnabled()) return 0;
        int level = player.getLevel();
        for (int[] tier : cfg.getXpTiers()) {
            // Tiers are inclusive {min, max, amplifier} ranges checked in config order, so with
            // overlapping tiers the first match wins; a level in no tier gets amplifier 0.
            if (level >= tier[0] && level <= tier[1]) return tier[2];
        }
        return 0;
    }

    // -------------------------------------------------------------------------
    //  Per-player cooldown tracking
    // -------------------------------------------------------------------------

    /**
     * Decrements the remaining cooldown seconds for all tracked players by 1.
     * Minimum value is 0.
     */
    public void tickCooldowns() {
        // Called once per second; entries floor at 0 and are not removed, so a due player stays
        // tracked at 0.
        cooldowns.replaceAll((uuid, remaining) -> Math.max(0L, remaining - 1));
    }

    /**
     * Returns the seconds remaining until the next effect for this player.
     * Returns 0 if the player is not tracked.
     *
     * @param uuid player UUID
     * @return seconds remaining
     */
    public long getRemaining(UUID uuid) {
        return cooldowns.getOrDefault(uuid, 0L);
    }

    /**
     * Forcefully sets a player's cooldown seconds remaining.
     *
     * @param uuid    player UUID
     * @param seconds cooldown seconds to set
     */
    public void setCooldown(UUID uuid, long seconds) {
        cooldowns.put(uuid, seconds);
    }

    /**
     * Removes the boss bar track for this player when they quit.
     *
     * @param uuid player UUID of the quitting player
     */
    public void cleanupBossBar(UUID uuid) {
        bossBars.remove(uuid);
    }

    /**
     * Check if player is currently tracked
     *
     * @param uuid player UUID
     * @return boolean
     */
    public boolean hasCooldownEntry(UUID uuid) {
        return cooldowns.containsKey(uuid);
    }

    /**
     * Removes cooldown and boss bar info for a specific player
     *
     * @param uuid player UUID
     */
    public void removeCooldown(UUID uuid) {
        cooldowns.remove(uuid);
        Player player = Bukkit.getPlayer(uuid);
        BossBar bar = bossBars.remove(uuid);
        if (bar != null && player != null) {
            player.hideBossBar(bar);
        }
    }

    /**
     * Gives a newly joined player the average cooldown of all tracked players,
     * or the configured interval if none are tracked.
     *
     * @param player joined player
     */
    public void syncNewPlayer(Player player) {
        if (cooldowns.isEmpty()) {
            // The first tracked player starts a full interval.
            cooldowns.put(player.getUniqueId(), (long) plugin.getConfigManager().getInterval());
            return;
        }
        // The average is truncated toward zero, e.g. cooldowns of 10 and 15 give 12. Players whose
        // timers sit at 0 pull the average down.
        long avg = (long) cooldowns.values().stream()
                .mapToLong(Long::longValue)
                .average()
                .orElse(plugin.getConfigManager().getInterval());
        cooldowns.put(player.getUniqueId(), avg);
    }

    // -------------------------------------------------------------------------
    //  Boss bar
    // -------------------------------------------------------------------------

    /**
     * Updates the boss bar display for a player showing their personal countdown.
     *
     * @param player    target player
     * @param remaining seconds remaining in their personal cooldown
     * @param total     the configured interval
     */
    public void updateBossBar(Player player, long remaining, long total) {
        if (!plugin.getConfigManager().isBossBarEnabled()) return;

        // A bar is built once per player with the colour and style current at that time; later
        // config changes apply only after reload() clears the map.
        BossBar bar = bossBars.computeIfAbsent(player.getUniqueId(), uuid -> {
            BossBar newBar = BossBar.bossBar(
                    Component.empty(), 1f,
                    parseBossBarColor(plugin.getConfigManager().getBossBarColor()),
                    parseBossBarStyle(plugin.getConfigManager().getBossBarStyle()));
            // The bar is shown only when first created, which is why reload() and removeCooldown()
            // hide it before dropping it.
            player.showBossBar(newBar);
            return newBar;
        });

        // A non-positive interval yields an empty bar instead of dividing by zero; e.g. 30 of 60
        // seconds left gives 0.5.
        float progress = total > 0 ? (float) remaining / total : 0f;
        String timeStr = MessageManager.formatCountdown(remaining);

        String titleTemplate = plugin.getConfigManager().getBossBarTitle();
        Component title = plugin.getMessageManager()
                .parse(titleTemplate, MessageManager.placeholders("time", timeStr));

        bar.name(title);
        // Clamped because a remaining time above the interval, such as a restored or manually set
        // cooldown, would exceed 1.
        bar.progress(Math.max(0f, Math.min(1f, progress)));
    }

    // -------------------------------------------------------------------------
    //  Cooldown persistence
    // -------------------------------------------------------------------------

    /**
     * Serialises current per-player cooldowns to the cooldowns config.
     */
    public void saveCooldowns() {
        if (!plugin.getConfigManager().isCooldownRestoreEnabled()) return;

        FileConfiguration cfg = plugin.getConfigManager().getCooldownsConfig();

        // Overwrite the entire section so stale entries don't accumulate
        cfg.set("cooldowns", null);

        cooldowns.forEach((uuid, remaining) -> {
            // Zero entries are not written, matching loadCooldowns, which also ignores
            // non-positive values.
            if (remaining > 0) {
                cfg.set("cooldowns." + uuid.toString(), remaining);
            }
        });

        plugin.getConfigManager().saveCooldownsConfig();
    }

    /**
     * Loads persisted per-player cooldowns from the cooldowns config.
     * Called from the constructor when cooldown restore is enabled.
     */
    private void loadCooldowns() {
        FileConfiguration cfg = plugin.getConfigManager().getCooldownsConfig();
        // A missing or non-section "cooldowns" key means nothing was saved, so no restore happens
        // and nothing is logged.
        if (!cfg.isConfigurationSection("cooldowns")) return;
        ConfigurationSection section = cfg.getConfigurationSection("cooldowns");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                long remaining = section.getLong(key, 0L);
                // Non-positive values are skipped, so a restored player is always mid-countdown.
                if (remaining > 0) cooldowns.put(uuid, remaining);
            } catch (IllegalArgumentException ignored) {
                // Malformed UUID key - skip silently
            }
        }

        // The count is the whole map size, which at construction time equals the number of
        // restored entries.
        plugin.getLogger().info(
                "[PXEffect] Restored " + cooldowns.size() + " player cooldowns.");
    }

    // -------------------------------------------------------------------------
    //  Sound & Particle helper methods
    // -------------------------------------------------------------------------

    /**
     * Plays custom Sound effects to the player upon effect assignment based on positive/negative polarity.
     *
     * @param player   The target player.
     * @param positive True if it was a positive effect.
     * @param cfg      The configuration manager containing sound settings.
     */
    private void playEffectSound(Player player, boolean positive, ConfigManager cfg) {
        // An unknown sound name is logged and skipped, so effect application is never aborted by
        // bad sound config.
        try {
            if (positive && cfg.isPositiveSoundEnabled()) {
                Sound sound = Sound.valueOf(cfg.getPositiveSound().toUpperCase());
                player.playSound(player.getLocation(), sound, cfg.getPositiveSoundVolume(), cfg.getPositiveSoundPitch());
            } else if (!positive && cfg.isNegativeSoundEnabled()) {
                Sound sound = Sound.valueOf(cfg.getNegativeSound().toUpperCase());
                player.playSound(player.getLocation(), sound, cfg.getNegativeSoundVolume(), cfg.getNegativeSoundPitch());
            }
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[PXEffect] Invalid sound name in config. " + e.getMessage());
        }
    }

    /**
     * Spawns custom Particle effects one block above the player's feet based on polarity.
     *
     * @param player   The target player.
     * @param positive True if it was a positive effect.
     * @param cfg      The configuration manager containing particle settings.
     */
    private void spawnParticles(Player player, boolean positive, ConfigManager cfg) {
        // A single flag covers both polarities, unlike sounds, which have separate enable flags.
        if (!cfg.isParticlesEnabled()) return;

        try {
            if (positive) {
                Particle p = Particle.valueOf(cfg.getPositiveParticle().toUpperCase());
                // The location is raised by one block so particles appear around the body rather
                // than at the feet.
                player.getWorld().spawnParticle(
                        p, player.getLocation().add(0, 1, 0),
                        cfg.getPositiveParticleCount(),
                        cfg.getPositiveOffsetX(), cfg.getPositiveOffsetY(), cfg.getPositiveOffsetZ(),
                        cfg.getPositiveSpeed());
            } else {
                Particle p = Particle.valueOf(cfg.getNegativeParticle().toUpperCase());
                player.getWorld().spawnParticle(
                        p, player.getLocation().add(0, 1, 0),
                        cfg.getNegativeParticleCount(),
                        cfg.getNegativeOffsetX(), cfg.getNegativeOffsetY(), cfg.getNegativeOffsetZ(),
                        cfg.getNegativeSpeed());
            }
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[PXEffect] Invalid particle name in config. " + e.getMessage());
        }
    }

    /**
     * Checks if the potion effect type is an instant effect.
     *
     * @param type The potion effect type.
     * @return True if instant.
     */
    private static boolean isInstantEffect(PotionEffectType type) {
        // Only these two types get the 1-tick treatment; any other type uses the configured
        // duration.
        return type == PotionEffectType.HEAL
                || type == PotionEffectType.HARM;
    }

    /**
     * Safely parses the Adventure BossBar color from string configuration.
     *
     * @param name Configured color name.
     * @return The mapped BossBar color.
     */
    private static BossBar.Color parseBossBarColor(String name) {
        try {
            // Matching is case-insensitive; an unknown name falls back to PURPLE instead of
            // failing bar creation.
            return BossBar.Color.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return BossBar.Color.PURPLE;
        }
    }

    /**
     * Safely parses the Adventure BossBar overlay/progress style from string configuration.
     *
     * @param name Configured style.
     * @return The mapped BossBar style.
     */
    private static BossBar.Overlay parseBossBarStyle(String name) {
        try {
            // An unknown style name falls back to a single continuous bar.
            return BossBar.Overlay.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return BossBar.Overlay.PROGRESS;
        }
    }
}
