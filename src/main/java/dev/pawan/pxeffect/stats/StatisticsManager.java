/*
 * Keeps counts of applied potion effects (total, positive, negative and per effect type) and
 * stores them in the plugin's stats configuration. The constructor loads the saved values,
 * record() updates them while statistics are enabled, and save() writes them back only when
 * persistence is enabled.
 */
package dev.pawan.pxeffect.stats;

import dev.pawan.pxeffect.PXEffectPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.potion.PotionEffectType;

public final class StatisticsManager {

    private final PXEffectPlugin plugin;
    private final AtomicLong totalEffects = new AtomicLong(0L);
    private final AtomicLong positiveEffects = new AtomicLong(0L);
    private final AtomicLong negativeEffects = new AtomicLong(0L);
    /**
     * Keyed by the effect type's getName() value, which is also the config path segment under
     * statistics.effect-counts.
     */
    private final Map<String, AtomicLong> effectCounts = new HashMap<>();

    public StatisticsManager(PXEffectPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void record(PotionEffectType type, boolean positive) {
        // With statistics disabled the event is dropped entirely, so neither the totals nor the
        // per-type count change.
        if (!this.plugin.getConfigManager().isStatisticsEnabled()) {
            return;
        }
        this.totalEffects.incrementAndGet();
        if (positive) {
            this.positiveEffects.incrementAndGet();
        } else {
            this.negativeEffects.incrementAndGet();
        }
        this.effectCounts.computeIfAbsent(type.getName(), k -> new AtomicLong(0L)).incrementAndGet();
    }

    public long getTotal() {
        return this.totalEffects.get();
    }

    public long getPositive() {
        return this.positiveEffects.get();
    }

    public long getNegative() {
        return this.negativeEffects.get();
    }

    public String getMostCommonEffect() {
        // Picks the entry with the highest count and formats it, e.g. key SPEED with 5 uses gives
        // "Speed (5)"; an empty map yields "None".
        return this.effectCounts.entrySet().stream()
                .max(Map.Entry.comparingByValue((a, b) -> Long.compare(a.get(), b.get())))
                .map(e -> formatName(e.getKey()) + " (" + e.getValue().get() + ")")
                .orElse("None");
    }

    public void save() {
        if (!this.plugin.getConfigManager().isStatisticsPersist()) {
            return;
        }
        FileConfiguration cfg = this.plugin.getConfigManager().getStatsConfig();
        cfg.set("statistics.total", this.totalEffects.get());
        cfg.set("statistics.positive", this.positiveEffects.get());
        cfg.set("statistics.negative", this.negativeEffects.get());
        // Each count is written as a plain long under its effect name, the same layout load()
        // reads back.
        this.effectCounts.forEach((name, count) -> cfg.set("statistics.effect-counts." + name, count.get()));
        this.plugin.getConfigManager().saveStatsConfig();
    }

    private void load() {
        FileConfiguration cfg = this.plugin.getConfigManager().getStatsConfig();
        this.totalEffects.set(cfg.getLong("statistics.total", 0L));
        this.positiveEffects.set(cfg.getLong("statistics.positive", 0L));
        this.negativeEffects.set(cfg.getLong("statistics.negative", 0L));
        // Missing keys default to zero, and per-type counts are read only when the effect-counts
        // section exists, so a fresh stats file starts every counter at zero.
        if (cfg.isConfigurationSection("statistics.effect-counts")) {
            ConfigurationSection section = cfg.getConfigurationSection("statistics.effect-counts");
            if (section != null) {
                section.getKeys(false).forEach(key ->
                        this.effectCounts.put(key, new AtomicLong(section.getLong(key, 0L))));
            }
        }
    }

    public static String formatName(String rawName) {
        // Underscores become spaces and each non-empty word is capitalised, e.g. FIRE_RESISTANCE
        // becomes "fire resistance" and then "Fire Resistance"; the trim drops the trailing space.
        String[] words = rawName.replace("_", " ").toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }
}
