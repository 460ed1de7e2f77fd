/*
 * Reads the plugin's main configuration into typed fields, applying a fallback default for each
 * setting. It also keeps two side YAML files, stats.yml and cooldowns.yml, loaded so other code
 * can read and save them. The constructor first copies any missing default files into the data
 * folder and loads the side files, then calls load() to fill every setting; reload() rereads all
 * three sources and runs load() again. Potion effect names are resolved through Bukkit's registry,
 * with an alias table as a fallback, and unknown names are logged and dropped. Getters hand back
 * the fields themselves, so callers see whatever the last load produced.
 */
package dev.pawan.pxeffect.config;

import dev.pawan.pxeffect.PXEffectPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds a snapshot of settings taken at construction or at the last reload(); editing config.yml
 * on disk changes nothing here until reload() runs.
 */
public final class ConfigManager {

    private final PXEffectPlugin plugin;

    /**
     * Set once in saveDefaults() and reused by reload() and the two save methods, so those methods
     * depend on the constructor having run saveDefaults() first.
     */
    private File statsFile;
    private File cooldownsFile;

    private FileConfiguration statsConfig;
    private FileConfiguration cooldownsConfig;

    private int interval;
    private boolean positiveEnabled;
    private boolean negativeEnabled;
    private boolean debugEnabled;
    private boolean updateCheckerEnabled;

    private boolean actionBarEnabled;
    private String actionBarFormat;

    private boolean bossBarEnabled;
    private String bossBarColor;
    private String bossBarStyle;
    private String bossBarTitle;

    private boolean titleEnabled;
    private int titleFadeIn;
    private int titleStay;
    private int titleFadeOut;

    private boolean xpScalingEnabled;
    /**
     * Tiers keep the order of the config list and are neither sorted nor checked for gaps or
     * overlaps.
     */
    private List<int[]> xpTiers; // [min, max, amplifier]

    private List<PotionEffectType> positiveEffects;
    private List<PotionEffectType> negativeEffects;
    private int effectDurationTicks;

    private boolean positiveSoundEnabled;
    private String positiveSound;
    private float positiveSoundVolume;
    private float positiveSoundPitch;

    private boolean negativeSoundEnabled;
    private String negativeSound;
    private float negativeSoundVolume;
    private float negativeSoundPitch;

    private boolean particlesEnabled;
    private String positiveParticle;
    private int positiveParticleCount;
    private double positiveOffsetX;
    private double positiveOffsetY;
    private double positiveOffsetZ;
    private double positiveSpeed;
    private String negativeParticle;
    private int negativeParticleCount;
    private double negativeOffsetX;
    private double negativeOffsetY;
    private double negativeOffsetZ;
    private double negativeSpeed;

    private Set<String> worldBlacklist;
    /**
     * Keys are the direct children of worlds.per-world; a child whose value is not a boolean falls
     * back to true.
     */
    private Map<String, Boolean> perWorldEnabled;

    private Set<String> regionBlacklist;

    private boolean statisticsEnabled;
    private boolean statisticsPersist;

    private boolean cooldownRestoreEnabled;

    /**
     * saveDefaults() must come before load(): it creates the file handles and writes a default
     * config.yml if none exists, so getConfig() in load() has something to read.
     */
    public ConfigManager(PXEffectPlugin plugin) {
        this.plugin = plugin;
        saveDefaults();
        load();
    }

    /**
     * Each side file is copied from the bundled resource only when absent, so existing player data
     * is never replaced; both files are then parsed into memory.
     */
    private void saveDefaults() {
        plugin.saveDefaultConfig();

        statsFile = new File(plugin.getDataFolder(), "stats.yml");
        if (!statsFile.exists()) {
            plugin.saveResource("stats.yml", false);
        }

        cooldownsFile = new File(plugin.getDataFolder(), "cooldowns.yml");
        if (!cooldownsFile.exists()) {
            plugin.saveResource("cooldowns.yml", false);
        }

        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
        cooldownsConfig = YamlConfiguration.loadConfiguration(cooldownsFile);
    }

    /**
     * reloadConfig() runs first so that getConfig() inside load() returns the freshly read file.
     * The side configs are replaced with new copies from disk, which discards any in-memory stats
     * or cooldown changes that were not saved beforehand.
     */
    public void reload() {
        plugin.reloadConfig();
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
        cooldownsConfig = YamlConfiguration.loadConfiguration(cooldownsFile);
        load();
    }

    /**
     * Every field is reassigned and every collection is a new instance, so a list or set a caller
     * obtained before a reload keeps the old values.
     */
    private void load() {
        FileConfiguration cfg = plugin.getConfig();

        interval = cfg.getInt("general.interval", 120);
        positiveEnabled = cfg.getBoolean("general.positive-effects-enabled", true);
        negativeEnabled = cfg.getBoolean("general.negative-effects-enabled", true);
        debugEnabled = cfg.getBoolean("general.debug", false);
        updateCheckerEnabled = cfg.getBoolean("general.update-checker", true);

        actionBarEnabled = cfg.getBoolean("action-bar.enabled", true);
        actionBarFormat = cfg.getString("action-bar.format", "<gray>Next Effect: <gold>{time}");

        bossBarEnabled = cfg.getBoolean("boss-bar.enabled", false);
        bossBarColor = cfg.getString("boss-bar.color", "PURPLE");
        bossBarStyle = cfg.getString("boss-bar.style", "SOLID");
        bossBarTitle = cfg.getString("boss-bar.title", "<gold>Next Effect: <white>{time}");

        titleEnabled = cfg.getBoolean("title.enabled", true);
        titleFadeIn = cfg.getInt("title.fade-in", 10);
        titleStay = cfg.getInt("title.stay", 40);
        titleFadeOut = cfg.getInt("title.fade-out", 10);

        xpScalingEnabled = cfg.getBoolean("xp-scaling.enabled", true);
        xpTiers = new ArrayList<>();
        // getList returns null when the path is missing. Entries that are not maps are skipped
        // silently, and missing keys default to min 0, max 9, amplifier 0. For example, {min:
        // "10", max: 19, amplifier: 1} becomes [10, 19, 1] because toInt parses the quoted string.
        List<?> tiers = cfg.getList("xp-scaling.tiers");
        if (tiers != null) {
            for (Object obj : tiers) {
                if (obj instanceof Map<?, ?> map) {
                    int min = toInt(map.get("min"), 0);
                    int max = toInt(map.get("max"), 9);
                    int amp = toInt(map.get("amplifier"), 0);
                    xpTiers.add(new int[]{min, max, amp});
                }
            }
        }
        // The built-in table is used whenever no map entry was read, including when the list
        // exists but every entry is malformed. Its last tier uses Integer.MAX_VALUE so any value
        // of 40 or more still matches a tier.
        if (xpTiers.isEmpty()) {
            xpTiers.add(new int[]{0, 9, 0});
            xpTiers.add(new int[]{10, 19, 1});
            xpTiers.add(new int[]{20, 29, 2});
            xpTiers.add(new int[]{30, 39, 3});
            xpTiers.add(new int[]{40, Integer.MAX_VALUE, 4});
        }

        effectDurationTicks = cfg.getInt("effects.duration-ticks", 2400);
        // Unresolvable names are dropped with a warning, so either list can end up shorter than
        // configured or empty.
        positiveEffects = loadEffectList(cfg, "effects.positive");
        negativeEffects = loadEffectList(cfg, "effects.negative");

        positiveSoundEnabled = cfg.getBoolean("sounds.positive.enabled", true);
        positiveSound = cfg.getString("sounds.positive.sound", "ENTITY_PLAYER_LEVELUP");
        // The YAML value is read as a double and narrowed to float.
        positiveSoundVolume = (float) cfg.getDouble("sounds.positive.volume", 1.0);
        positiveSoundPitch = (float) cfg.getDouble("sounds.positive.pitch", 1.2);

        negativeSoundEnabled = cfg.getBoolean("sounds.negative.enabled", true);
        negativeSound = cfg.getString("sounds.negative.sound", "ENTITY_WITHER_HURT");
        negativeSoundVolume = (float) cfg.getDouble("sounds.negative.volume", 0.8);
        negativeSoundPitch = (float) cfg.getDouble("sounds.negative.pitch", 0.8);

        particlesEnabled = cfg.getBoolean("particles.enabled", true);
        positiveParticle = cfg.getString("particles.positive.particle", "SPELL_MOB");
        positiveParticleCount = cfg.getInt("particles.positive.count", 20);
        positiveOffsetX = cfg.getDouble("particles.positive.offset-x", 0.5);
        positiveOffsetY = cfg.getDouble("particles.positive.offset-y", 1.0);
        positiveOffsetZ = cfg.getDouble("particles.positive.offset-z", 0.5);
        positiveSpeed = cfg.getDouble("particles.positive.speed", 0.05);
        negativeParticle = cfg.getString("particles.negative.particle", "SMOKE_NORMAL");
        negativeParticleCount = cfg.getInt("particles.negative.count", 20);
        negativeOffsetX = cfg.getDouble("particles.negative.offset-x", 0.5);
        negativeOffsetY = cfg.getDouble("particles.negative.offset-y", 1.0);
        negativeOffsetZ = cfg.getDouble("particles.negative.offset-z", 0.5);
        negativeSpeed = cfg.getDouble("particles.negative.speed", 0.05);

        // getStringList yields an empty list when the path is absent, so both blacklists are
        // always non-null sets.
        worldBlacklist = new HashSet<>(cfg.getStringList("worlds.blacklist"));
        perWorldEnabled = new HashMap<>();
        // The section check guards the requireNonNull below; getKeys(false) lists only direct
        // children, so nested keys deeper than one level are ignored.
        if (cfg.isConfigurationSection("worlds.per-world")) {
            Objects.requireNonNull(cfg.getConfigurationSection("worlds.per-world")).getKeys(false)
                    .forEach(k -> perWorldEnabled.put(k, cfg.getBoolean("worlds.per-world." + k, true)));
        }

        regionBlacklist = new HashSet<>(cfg.getStringList("worldguard.region-blacklist"));

        statisticsEnabled = cfg.getBoolean("statistics.enabled", true);
        statisticsPersist = cfg.getBoolean("statistics.persist", true);

        cooldownRestoreEnabled = cfg.getBoolean("persistence.restore-cooldowns", true);

        // Called last so it sees the debugEnabled value read in this same pass and the final sizes
        // after unknown effects were skipped.
        debug("Configuration loaded. Interval=" + interval + "s, Positive=" + positiveEffects.size() + ", Negative=" + negativeEffects.size());
    }

    /**
     * Preserves config order and keeps duplicates; a name listed twice yields the same type twice.
     */
    private List<PotionEffectType> loadEffectList(FileConfiguration cfg, String path) {
        List<PotionEffectType> result = new ArrayList<>();
        for (String name : cfg.getStringList(path)) {
            PotionEffectType type = resolvePotionType(name);
            if (type != null) {
                result.add(type);
            } else {
                plugin.getLogger().warning("[PXEffect] Unknown potion effect type: '" + name + "' in path '" + path + "' — skipping.");
            }
        }
        return result;
    }

    /**
     * Static so it can be used without a loaded instance. Null or blank names return null, which
     * loadEffectList reports as unknown. Otherwise the name is upper-cased and looked up in the
     * registry, and only when that returns null is the alias table consulted. For example,
     * "jump_boost" becomes "JUMP_BOOST" and maps to JUMP if the registry has no entry under that
     * name.
     */
    public static PotionEffectType resolvePotionType(String name) {
        if (name == null || name.isBlank()) return null;
        PotionEffectType type = PotionEffectType.getByName(name.toUpperCase());
        if (type != null) return type;
        return EFFECT_ALIASES.get(name.toUpperCase());
    }

    /**
     * Keys are upper-case because resolvePotionType upper-cases its input before the lookup. The
     * static block fills the map when the class is initialised, which happens before any call to
     * resolvePotionType, even though the declaration comes after that method.
     */
    private static final Map<String, PotionEffectType> EFFECT_ALIASES = new HashMap<>();
    static {
        EFFECT_ALIASES.put("HASTE", PotionEffectType.FAST_DIGGING);
        EFFECT_ALIASES.put("MINING_FATIGUE", PotionEffectType.SLOW_DIGGING);
        EFFECT_ALIASES.put("STRENGTH", PotionEffectType.INCREASE_DAMAGE);
        EFFECT_ALIASES.put("INSTANT_HEALTH", PotionEffectType.HEAL);
        EFFECT_ALIASES.put("INSTANT_DAMAGE", PotionEffectType.HARM);
        EFFECT_ALIASES.put("JUMP_BOOST", PotionEffectType.JUMP);
        EFFECT_ALIASES.put("NAUSEA", PotionEffectType.CONFUSION);
        EFFECT_ALIASES.put("RESISTANCE", PotionEffectType.DAMAGE_RESISTANCE);
        EFFECT_ALIASES.put("FATAL_POISON", PotionEffectType.POISON);
    }

    public FileConfiguration getStatsConfig() { return statsConfig; }
    public FileConfiguration getCooldownsConfig() { return cooldownsConfig; }
    /**
     * IOException is logged at SEVERE and not rethrown, so callers cannot tell a failed save from
     * a successful one.
     */
    public void saveStatsConfig() { try { statsConfig.save(statsFile); } catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Could not save stats.yml", e); } }
    public void saveCooldownsConfig() { try { cooldownsConfig.save(cooldownsFile); } catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Could not save cooldowns.yml", e); } }

    /**
     * Accepts numbers or numeric strings from a YAML map. A Number is truncated by intValue(), so
     * 2.7 gives 2; a String is trimmed and parsed, so " 15 " gives 15. Anything else, including
     * null or "abc", returns defaultVal.
     */
    private static int toInt(Object value, int defaultVal) {
        if (value instanceof Number n) return n.intValue();
        if (value instanceof String s) {
            try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return defaultVal; }
        }
        return defaultVal;
    }

    /**
     * Logs only while debugEnabled, the value read by the most recent load().
     */
    public void debug(String message) {
        if (debugEnabled) {
            plugin.getLogger().info("[DEBUG] " + message);
        }
    }

    public int getInterval() { return interval; }
    public boolean isPositiveEnabled() { return positiveEnabled; }
    public boolean isNegativeEnabled() { return negativeEnabled; }
    public boolean isDebugEnabled() { return debugEnabled; }
    public boolean isUpdateCheckerEnabled() { return updateCheckerEnabled; }
    public boolean isActionBarEnabled() { return actionBarEnabled; }
    public String getActionBarFormat() { return actionBarFormat; }
    public boolean isBossBarEnabled() { return bossBarEnabled; }
    public String getBossBarColor() { return bossBarColor; }
    public String getBossBarStyle() { return bossBarStyle; }
    public String getBossBarTitle() { return bossBarTitle; }
    public boolean isTitleEnabled() { return titleEnabled; }
    public int getTitleFadeIn() { return titleFadeIn; }
    public int getTitleStay() { return titleStay; }
    public int getTitleFadeOut() { return titleFadeOut; }
    public boolean isXpScalingEnabled() { return xpScalingEnabled; }
    /**
     * Returns the live list, so changes a caller makes to it are visible to every other caller
     * until the next load replaces it.
     */
    public List<int[]> getXpTiers() { return xpTiers; }
    public List<PotionEffectType> getPositiveEffects() { return positiveEffects; }
    public List<PotionEffectType> getNegativeEffects() { return negativeEffects; }
    public int getEffectDurationTicks() { return effectDurationTicks; }
    public boolean isPositiveSoundEnabled() { return positiveSoundEnabled; }
    public String getPositiveSound() { return positiveSound; }
    public float getPositiveSoundVolume() { return positiveSoundVolume; }
    public float getPositiveSoundPitch() { return positiveSoundPitch; }
    public boolean isNegativeSoundEnabled() { return negativeSoundEnabled; }
    public String getNegativeSound() { return negativeSound; }
    public float getNegativeSoundVolume() { return negativeSoundVolume; }
    public float getNegativeSoundPitch() { return negativeSoundPitch; }
    public boolean isParticlesEnabled() { return particlesEnabled; }
    public String getPositiveParticle() { return positiveParticle; }
    public int getPositiveParticleCount() { return positiveParticleCount; }
    public double getPositiveOffsetX() { return positiveOffsetX; }
    public double getPositiveOffsetY() { return positiveOffsetY; }
    public double getPositiveOffsetZ() { return positiveOffsetZ; }
    public double getPositiveSpeed() { return positiveSpeed; }
    public String getNegativeParticle() { return negativeParticle; }
    public int getNegativeParticleCount() { return negativeParticleCount; }
    public double getNegativeOffsetX() { return negativeOffsetX; }
    public double getNegativeOffsetY() { return negativeOffsetY; }
    public double getNegativeOffsetZ() { return negativeOffsetZ; }
    public double getNegativeSpeed() { return negativeSpeed; }
    /**
     * Returns the live set; world names must match exactly, since they are stored as written in
     * the config.
     */
    public Set<String> getWorldBlacklist() { return worldBlacklist; }
    public Map<String, Boolean> getPerWorldEnabled() { return perWorldEnabled; }
    public Set<String> getRegionBlacklist() { return regionBlacklist; }
    public boolean isStatisticsEnabled() { return statisticsEnabled; }
    public boolean isStatisticsPersist() { return statisticsPersist; }
    public boolean isCooldownRestoreEnabled() { return cooldownRestoreEnabled; }
}
