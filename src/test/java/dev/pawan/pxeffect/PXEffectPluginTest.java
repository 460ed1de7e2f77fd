/*
 * Drives PXEffect end to end: each test writes config.yml values, starts the server with the named
 * plug-ins, joins players by name, world and level, advances ticks, then checks what players
 * received, the log, data files and the managers. Twenty ticks make one second of countdown, so
 * tick counts turn directly into remaining seconds. Tests that call restart rely on disable saving
 * statistics and countdowns into the shared temporary folder and on enable loading them back.
 */
package dev.pawan.pxeffect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pawan.pxeffect.managers.EffectManager;
import dev.pawan.pxeffect.stats.StatisticsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * One test a job of PXEffect, run as the server runs it.
 */
final class PXEffectPluginTest extends ServerTest {

    @Test
    void enableWritesItsFilesAndDisableSavesAndUnregisters() throws Exception {
        start("PlaceholderAPI");
        // Enable writes all three data files before any player joins or any effect is given.
        for (String name : List.of("config.yml", "stats.yml", "cooldowns.yml")) {
            assertTrue(new File(plugin.getDataFolder(), name).exists(), name);
        }
        assertTrue(logged("by Sam Rivers") && logged("PXEffect v1.0.0 enabled successfully."));
        assertTrue(plugin.getEffectScheduler().isRunning());

        // Stopping runs the disable path: the scheduler stops, statistics are written with a zero
        // total, and the expansion leaves PlaceholderAPI, so its placeholder comes back as typed.
        server.stop();
        assertFalse(plugin.getEffectScheduler().isRunning());
        assertTrue(Files.readString(new File(plugin.getDataFolder(), "stats.yml").toPath()).contains("total: 0"));
        assertEquals("%pxeffect_interval%", PlaceholderAPI.setPlaceholders(null, "%pxeffect_interval%"));
        assertTrue(logged("PXEffect disabled. Goodbye!"));
    }

    @Test
    void countdownEndGivesAScaledEffectWithItsFeedback() throws Exception {
        // With a 2 s interval and HASTE as the only possible effect, the countdown ends on tick
        // 40; after 39 ticks the player has seen only the 1 s action bar.
        config("general.interval", 2, "effects.positive", List.of("HASTE"), "effects.negative", List.of());
        start();
        Player steve = join("Steve world 15");
        server.tick(39);
        assertFalse(gotEffect(steve));

        // Tick 40 gives the effect and restarts the countdown at 2, in this order: last action
        // bar, effect for 2400 ticks (120 s), chat, title, sound, then the new 2 s bar; HASTE
        // shows as FAST_DIGGING, and level 15 gives amplifier 1, level II.
        server.tick(1);
        assertEquals(List.of("action bar: Next Effect: 1s", "effect: FAST_DIGGING 2400 ticks, amplifier 1",
            "chat: You received Fast Digging II!", "title: Lucky! / Fast Digging II",
            "sound: ENTITY_PLAYER_LEVELUP volume 1.0 pitch 1.2", "action bar: Next Effect: 2s"), steve.received());
        // The particles go to the world, not the player, so they appear in the server log rather
        // than in the player's list.
        assertTrue(logged("world particle: SPELL_MOB at 0.0 65.0 0.0, count 20, offset 0.5 1.0 0.5, speed 0.05"));
        assertEquals(1, plugin.getStatisticsManager().getPositive());
        assertEquals(2, remaining(steve));
    }

    @Test
    void excludedPlayersGetNoEffectButTheirCountdownRestarts() throws Exception {
        // Three ways to be left out are set up: the bypass permission, a blacklisted world and a
        // world switched off per world; with a 1 s interval one countdown ends in the 20 ticks
        // below.
        config("general.interval", 1, "worlds.blacklist", List.of("nether"), "worlds.per-world", Map.of("end", false));
        start();
        Player bypasser = join("Bypasser");
        server.console("perm Bypasser pxeffect.bypass");
        List<Player> excluded = List.of(bypasser, join("Nether nether"), join("Ender end"));
        Player steve = join("Steve");
        server.tick(20);

        // Excluded players get no effect, yet their countdown still restarts at the full interval
        // of 1.
        for (Player player : excluded) {
            assertFalse(gotEffect(player), player.getName());
            assertEquals(1, remaining(player), player.getName());
        }
        assertTrue(gotEffect(steve));
    }

    @Test
    void actionBarAndBossBarShowTheCountdown() throws Exception {
        // After 20 ticks of a 4 s interval 3 s remain, so progress is 3 / 4 = 0.75; the bar is
        // first shown with an empty title and full progress, then given its title and progress.
        config("general.interval", 4, "boss-bar.enabled", true, "boss-bar.color", "red", "boss-bar.style", "notched_10");
        start();
        Player steve = join("Steve");
        server.tick(20);
        assertEquals(List.of("action bar: Next Effect: 3s", "boss bar shown:  1.0 RED NOTCHED_10",
            "boss bar title: Next Effect: 3s", "boss bar progress: 0.75"), steve.received());

        // A console reload hides the bar, which keeps its last title.
        server.console("/pxeffect reload");
        assertEquals("boss bar hidden: Next Effect: 3s", last(steve));
    }

    @Test
    void joiningTakesTheAverageCountdownAndQuittingKeepsIt() throws Exception {
        // With a 10 s interval, 80 ticks take the first player to 6 s; that is the only tracked
        // countdown, so the average a newcomer gets is 6.
        config("general.interval", 10, "boss-bar.enabled", true);
        start();
        Player steve = join("Steve");
        assertEquals(10, remaining(steve));
        server.tick(80);
        Player alex = join("Alex");
        assertEquals(6, remaining(alex));

        // Quitting keeps the cooldown entry, so the rejoining player is not synced again, and the
        // boss bar returns in the default purple progress style.
        server.console("quit Alex");
        assertTrue(plugin.getEffectManager().hasCooldownEntry(alex.getUniqueId()));
        Player back = join("Alex");
        server.tick(20);
        assertTrue(back.received().contains("boss bar shown:  1.0 PURPLE PROGRESS"));
    }

    @Test
    void usageForNoOrUnknownSubcommandAndCompletionByPermission() throws Exception {
        start();
        Player steve = join("Steve");
        // No argument gives the usage line; an unknown argument gives the unknown-subcommand line.
        server.console("Steve /pxeffect");
        server.console("Steve /pxeffect dance");
        assertEquals(List.of("chat: Usage: /pxeffect <reload|info>",
            "chat: Unknown subcommand. Use /pxeffect <reload|info>"), steve.received());

        // Completion offers only subcommands the sender may use: info without extra permissions,
        // reload once granted, matched on the typed prefix regardless of case, and nothing after a
        // complete subcommand.
        assertEquals(List.of("info"), server.complete(steve, "pxeffect "));
        server.console("perm Steve pxeffect.reload");
        assertEquals(List.of("reload"), server.complete(steve, "pxeffect RE"));
        assertEquals(List.of(), server.complete(steve, "pxeffect info "));
    }

    @Test
    void infoShowsTheStatisticsAndIntegrationsToAdminsOnly() throws Exception {
        // One SPEED effect after 20 ticks feeds the statistics; the integrations line names
        // WorldGuard, PAPI and Vault although none of those plug-ins were started, since their
        // state shows only in colour.
        config("general.interval", 1, "effects.positive", List.of("SPEED"), "effects.negative", List.of());
        start();
        Player steve = join("Steve");
        server.tick(20);
        server.console("perm Steve pxeffect.admin");
        steve.received().clear();
        server.console("Steve /pxeffect info");
        assertEquals(List.of("chat: ----- PXEffect -----", "chat: Interval: 1s", "chat: Online players: 1",
            "chat: Positive effects given: 1", "chat: Negative effects given: 0", "chat: Total effects given: 1",
            "chat: Most common effect: Speed (1)", "chat: --------------------",
            "chat: Integrations: WorldGuard PAPI Vault"), steve.received());

        // Taking away pxeffect.use denies info even to a holder of pxeffect.admin.
        server.console("perm Steve -pxeffect.use");
        server.console("Steve /pxeffect info");
        assertEquals("chat: You do not have permission to do that.", last(steve));
    }

    @Test
    void reloadAppliesTheNewInterval() throws Exception {
        // Reload does not cut the running countdown short: the old 2 s countdown still ends at
        // tick 40 and only then restarts at the new interval, 7.
        config("general.interval", 2);
        start();
        Player steve = join("Steve");
        server.console("perm Steve pxeffect.reload");
        config("general.interval", 7);
        server.console("Steve /pxeffect reload");
        assertEquals("chat: PXEffect configuration reloaded.", last(steve));

        server.tick(40);
        assertEquals(7, remaining(steve));
    }

    @Test
    void statisticsAreSavedOnDisableAndLoadedOnEnable() throws Exception {
        // With only POISON possible, one countdown end gives one negative effect, and restart
        // brings back 1 total, 0 positive, 1 negative and Poison as most common.
        config("general.interval", 1, "effects.positive", List.of(), "effects.negative", List.of("POISON"));
        start();
        join("Steve");
        server.tick(20);
        restart();

        StatisticsManager stats = plugin.getStatisticsManager();
        assertEquals(List.of(1L, 0L, 1L), List.of(stats.getTotal(), stats.getPositive(), stats.getNegative()));
        assertEquals("Poison (1)", stats.getMostCommonEffect());
    }

    @Test
    void countdownsAreSavedOnDisableAndRestoredOnEnable() throws Exception {
        // 200 ticks take 10 s off the bundled interval; the countdown is saved and restored across
        // restart, so 110 remain, which makes the bundled interval 120 s.
        start();
        Player steve = join("Steve");
        server.tick(200);
        restart();

        assertEquals(110, remaining(steve));
        assertTrue(logged("Restored 1 player cooldowns."));
    }

    @Test
    void placeholdersResolveThroughPlaceholderAPI() throws Exception {
        // A 90 s interval shows as 1m 30s through next_effect and as 90 through the seconds form;
        // an unknown name stays as typed, and a null player makes the interval resolve to an empty
        // string, so the brackets close up.
        config("general.interval", 90);
        start("PlaceholderAPI");
        join("Steve");
        server.console("papi Steve %pxeffect_next_effect% %pxeffect_next_effect_sec% %pxeffect_total_effects% "
            + "%pxeffect_positive_effects% %pxeffect_negative_effects% %pxeffect_most_common% %pxeffect_interval% "
            + "%pxeffect_unknown%");
        assertEquals("1m 30s 90 0 0 0 None 90 %pxeffect_unknown%", server.output().get(server.output().size() - 1));
        assertEquals("[]", PlaceholderAPI.setPlaceholders(null, "[%pxeffect_interval%]"));
    }

    @Test
    void blacklistedRegionsCountOnlyWithWorldGuard() throws Exception {
        // The region covers blocks -5..5, 0..100, -5..5 in world arena, where the player joins, so
        // with WorldGuard the blacklist blocks the effect; after restarting without WorldGuard the
        // same spot gets one.
        config("general.interval", 1, "worldguard.region-blacklist", List.of("spawn"));
        start("WorldGuard");
        server.console("region arena spawn -5 0 -5 5 100 5");
        Player steve = join("Steve arena");
        server.tick(20);
        assertFalse(gotEffect(steve));

        restart();
        Player alex = join("Alex arena");
        server.tick(20);
        assertTrue(gotEffect(alex));
    }

    @Test
    void vaultShowsGreenOnlyWhenItServesAnEconomy() throws Exception {
        // Runs once with Vault and once without; the last chat line of info is the integrations
        // line, and serialising it back to MiniMessage shows whether Vault is drawn green.
        for (String with : List.of("Vault", "")) {
            start(with.isEmpty() ? new String[0] : new String[]{with});
            Player steve = join("Steve");
            server.console("perm Steve pxeffect.admin");
            server.console("Steve /pxeffect info");
            String integrations = MiniMessage.miniMessage().serialize(steve.messages().get(steve.messages().size() - 1));
            assertEquals(!with.isEmpty(), integrations.contains("<green>Vault"), integrations);
            server.stop();
        }
    }

    @Test
    void metricsStartWithTheirOwnConfig() throws Exception {
        // Enabling writes a bStats config under plugins/bStats with metrics enabled and a server
        // id.
        start();
        YamlConfiguration bstats = YamlConfiguration.loadConfiguration(new File(folder, "plugins/bStats/config.yml"));
        assertTrue(bstats.getBoolean("enabled", false));
        assertTrue(bstats.isSet("serverUuid"));
    }

    @Test
    void updateCheckLogsItsOutcomeOnlyWhenEnabled() throws Exception {
        // With the update checker on by default, a warning that the check failed is logged by the
        // time the server stops; switching it off in config.yml silences it after restart.
        start();
        server.stop();
        assertTrue(logged("[WARNING] [PXEffect] [PXEffect] Could not check for updates: "));

        config("general.update-checker", false);
        restart();
        server.stop();
        assertFalse(logged("Could not check for updates"));
    }

    @Test
    void applyEffectsToAllGivesEveryEligiblePlayerAnEffectNow() throws Exception {
        // After 200 ticks both countdowns stand at 110; applying to all gives the eligible player
        // SPEED at amplifier 0 and restarts that countdown at 120, while the bypassing player gets
        // nothing and keeps 110, unlike a countdown end, which restarts excluded players too.
        config("effects.positive", List.of("SPEED"), "effects.negative", List.of());
        start();
        Player steve = join("Steve");
        Player ghost = join("Ghost");
        server.console("perm Ghost pxeffect.bypass");
        server.tick(200);

        // The static instance is the enabled plugin, so both paths give the same effect manager.
        EffectManager effects = PXEffectPlugin.getInstance().getEffectManager();
        assertSame(plugin.getEffectManager(), effects);
        effects.applyEffectsToAll();
        assertTrue(steve.received().contains("effect: SPEED 2400 ticks, amplifier 0"));
        assertFalse(gotEffect(ghost));
        assertEquals(List.of(120L, 110L), List.of(remaining(steve), remaining(ghost)));
    }
}
