/*
 * Runs the plugin's lifecycle on a Bukkit server. onEnable builds the config, message, statistics
 * and effect managers, then attaches optional integrations for any of the named plugins it finds
 * installed. It then registers the join and quit listeners and the /pxeffect command, and finally
 * starts the effect scheduler and the bStats charts. Other code reaches these parts through the
 * static instance or the getters, so fields are assigned in the order the later parts need them.
 * reload() stops the scheduler, reloads the config, message and effect managers and starts a fresh
 * scheduler. onDisable stops the scheduler before saving statistics and cooldowns.
 */
package dev.pawan.pxeffect;

import dev.pawan.pxeffect.commands.PXEffectCommand;
import dev.pawan.pxeffect.config.ConfigManager;
import dev.pawan.pxeffect.hooks.PlaceholderAPIHook;
import dev.pawan.pxeffect.hooks.VaultHook;
import dev.pawan.pxeffect.hooks.WorldGuardHook;
import dev.pawan.pxeffect.listeners.PlayerJoinListener;
import dev.pawan.pxeffect.listeners.PlayerQuitListener;
import dev.pawan.pxeffect.managers.EffectManager;
import dev.pawan.pxeffect.managers.MessageManager;
import dev.pawan.pxeffect.scheduler.EffectScheduler;
import dev.pawan.pxeffect.stats.StatisticsManager;
import dev.pawan.pxeffect.utils.UpdateChecker;

import java.util.Objects;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class - entry point for PXEffect.
 * Responsible for initializing all managers, registering hooks,
 * and coordinating the plugin lifecycle.
 */
public final class PXEffectPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared at the end of onDisable, so getInstance returns
     * null outside the enabled period.
     */
    private static PXEffectPlugin instance;

    // Managers
    private ConfigManager configManager;
    private MessageManager messageManager;
    private EffectManager effectManager;
    private StatisticsManager statisticsManager;
    private EffectScheduler effectScheduler;

    // Hooks
    private WorldGuardHook worldGuardHook;
    /**
     * Null unless PlaceholderAPI is installed, and onDisable unregisters the expansion only when
     * this is set.
     */
    private PlaceholderAPIHook placeholderAPIHook;
    /**
     * Stays null when Vault is missing or its setup() reports failure, so a non-null value means
     * setup succeeded.
     */
    private VaultHook vaultHook;

    @Override
    public void onEnable() {
        // Assigned before any manager is built, so code that calls getInstance during construction
        // already sees this plugin.
        instance = this;

        // Print startup banner
        printBanner();

        // Initialize managers
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        statisticsManager = new StatisticsManager(this);
        // Managers are created before the hooks, listeners and command, which all receive this
        // plugin and can reach the managers through its getters.
        effectManager = new EffectManager(this);

        // Initialize hooks
        setupHooks();

        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(this), this);

        // Register command
        Objects.requireNonNull(getCommand("pxeffect")).setExecutor(new PXEffectCommand(this));
        // getCommand returns null when the command is not declared in the plugin description, and
        // requireNonNull turns that into an immediate failure of onEnable. The executor and the
        // tab completer are separate instances that each hold only the plugin reference.
        Objects.requireNonNull(getCommand("pxeffect")).setTabCompleter(new PXEffectCommand(this));

        // Start effect scheduler
        effectScheduler = new EffectScheduler(this);
        // Started only after the managers and hooks are assigned, so anything it reads through the
        // getters is already set.
        effectScheduler.start();

        // Setup bStats
        setupMetrics();

        // Async update check
        if (configManager.isUpdateCheckerEnabled()) {
            // The check runs off the main thread so enabling is not delayed, and it is skipped
            // entirely when the config turns it off.
            new UpdateChecker(this).checkAsync();
        }

        getLogger().info("PXEffect v" + getDescription().getVersion() + " enabled successfully.");
    }

    @Override
    public void onDisable() {
        // Stop scheduler
        if (effectScheduler != null) {
            // Each step is null-guarded because onDisable can run after an onEnable that stopped
            // before assigning that field. The scheduler stops first, so no effect run overlaps
            // the saves below.
            effectScheduler.shutdown();
        }

        // Save statistics
        if (statisticsManager != null) {
            statisticsManager.save();
        }

        // Save persistent cooldowns
        if (effectManager != null) {
            effectManager.saveCooldowns();
        }

        // Unregister PlaceholderAPI
        if (placeholderAPIHook != null) {
            placeholderAPIHook.unregister();
        }

        getLogger().info("PXEffect disabled. Goodbye!");
        instance = null;
    }

    /**
     * Hot-reloads the config without restarting the plugin.
     * Returns true if reload was successful.
     */
    public boolean reload() {
        // Any exception from the shutdown, a manager reload or the restart is caught, logged and
        // turned into false, which the reload subcommand reports to the sender.
        try {
            // Stop scheduler first
            if (effectScheduler != null) {
                // The old scheduler is stopped before the configs change, so it never runs with a
                // mix of old and new settings.
                effectScheduler.shutdown();
            }

            // Reload all configs
            configManager.reload();
            messageManager.reload();
            effectManager.reload();

            // Restart scheduler with new config
            effectScheduler = new EffectScheduler(this);
            effectScheduler.start();

            return true;
        } catch (Exception e) {
            getLogger().severe("Error during hot-reload: " + e.getMessage());
            // The stack trace is printed only in debug mode; otherwise only the exception message
            // is logged.
            if (configManager.isDebugEnabled()) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Each integration is attached only when the named plugin is present in the plugin manager,
     * and its field stays null otherwise. That null or non-null state is what the metrics charts
     * and /pxeffect info report.
     */
    private void setupHooks() {
        // WorldGuard
        if (getServer().getPluginManager().getPlugin("WorldGuard") != null) {
            worldGuardHook = new WorldGuardHook();
            getLogger().info("[PXEffect] WorldGuard integration enabled.");
        }

        // PlaceholderAPI
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderAPIHook = new PlaceholderAPIHook(this);
            placeholderAPIHook.register();
            getLogger().info("[PXEffect] PlaceholderAPI integration enabled.");
        }

        // Vault
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            vaultHook = new VaultHook(this);
            if (vaultHook.setup()) {
                getLogger().info("[PXEffect] Vault integration enabled.");
            } else {
                // Cleared so that callers treat a failed Vault setup the same as Vault not being
                // installed.
                vaultHook = null;
            }
        }
    }

    private void setupMetrics() {
        int pluginId = 0; // bStats plugin ID
        Metrics metrics = new Metrics(this, pluginId);

        // bStats stores these suppliers and calls them when it collects data, so they report the
        // state at collection time rather than at enable time.
        metrics.addCustomChart(new SingleLineChart("total_effects_given",
            () -> (int) statisticsManager.getTotal()));

        metrics.addCustomChart(new SimplePie("worldguard_enabled",
            () -> worldGuardHook != null ? "true" : "false"));

        metrics.addCustomChart(new SimplePie("papi_enabled",
            () -> placeholderAPIHook != null ? "true" : "false"));
    }

    private void printBanner() {
        getLogger().info("  ____  ______  __  __           _   ");
        getLogger().info(" |  _ \\|  ____|/ _|/ _|         | |  ");
        getLogger().info(" | |_) | |__  | |_| |_ ___  ___| |_ ");
        getLogger().info(" |  __/|  __|  _|  _/ _ \\/ __| __|");
        getLogger().info(" | |   | |____| | || |  __/ (__| |_  ");
        getLogger().info(" |_|   |______|_| |_| \\___|\\___|\\__|");
        getLogger().info("  v" + getDescription().getVersion() + " by Sam Rivers");
    }

    // --- Getters ---

    public static PXEffectPlugin getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public EffectManager getEffectManager() { return effectManager; }
    public StatisticsManager getStatisticsManager() { return statisticsManager; }
    public EffectScheduler getEffectScheduler() { return effectScheduler; }
    public WorldGuardHook getWorldGuardHook() { return worldGuardHook; }
    public PlaceholderAPIHook getPlaceholderAPIHook() { return placeholderAPIHook; }
    public VaultHook getVaultHook() { return vaultHook; }
}
