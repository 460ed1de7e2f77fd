/*
 * Checks the edge rules behind PXEffect's jobs: how XP tiers are chosen, how effect names resolve,
 * what instant effects, empty pools and bad names in config.yml lead to, when statistics and
 * countdowns are kept, and how reload behaves without permission or with a broken config. Each
 * test changes config.yml, then starts or reloads and inspects the managers, player output and the
 * log.
 */
package dev.pawan.pxeffect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pawan.pxeffect.config.ConfigManager;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that PXEffect's jobs rest on.
 */
final class RulesTest extends ServerTest {

    // --- Effects ---

    @Test
    void xpTiersTakeTheFirstMatchFillHalfTiersAndFallBack() throws Exception {
        // Levels 3, 7 and 45 give 1, 2 and 0: 3 fits the first tier; 7 fits the second, whose min
        // is the string "6", before the fourth tier could give 3; the junk entry is skipped; and
        // no tier takes 45, so it falls back to 0.
        config("xp-scaling.tiers", List.of(Map.of("max", 5, "amplifier", 1), Map.of("min", "6", "amplifier", 2), "junk",
            Map.of("min", 4, "max", 8, "amplifier", 3)));
        start();
        List<Player> players = List.of(join("Low world 3"), join("Mid world 7"), join("High world 45"));
        assertEquals(List.of(1, 2, 0), amplifiers(players));

        // Without configured tiers the scaling still runs: 3 and 7 give 0, while 45 gives 4.
        config("xp-scaling.tiers", null);
        server.console("/pxeffect reload");
        assertEquals(List.of(0, 0, 4), amplifiers(players));

        // With scaling switched off every level gives amplifier 0.
        config("xp-scaling.enabled", false);
        server.console("/pxeffect reload");
        assertEquals(List.of(0, 0, 0), amplifiers(players));
    }

    /**
     * Reads each amplifier straight from the effect manager with the current config, without
     * giving any effect.
     */
    private List<Integer> amplifiers(List<Player> players) {
        ConfigManager cfg = plugin.getConfigManager();
        return players.stream().map(p -> plugin.getEffectManager().getAmplifierForPlayer(p, cfg)).toList();
    }

    @Test
    void effectNamesResolveAliasesAndSkipUnknownNames() throws Exception {
        // Names match regardless of case and through aliases, haste to FAST_DIGGING and
        // fatal_poison to POISON; an unknown name is logged with its path and left out, and the
        // rest keep their order.
        config("effects.positive", List.of("haste", "Speed", "NOT_AN_EFFECT"), "effects.negative", List.of("fatal_poison"));
        start();
        assertEquals(List.of(PotionEffectType.FAST_DIGGING, PotionEffectType.SPEED), plugin.getConfigManager().getPositiveEffects());
        assertEquals(List.of(PotionEffectType.POISON), plugin.getConfigManager().getNegativeEffects());
        assertTrue(logged("Unknown potion effect type: 'NOT_AN_EFFECT' in path 'effects.positive'"));
    }

    @Test
    void instantEffectsLastOneTickAnEffectOnBothListsIsPositiveAndAnEmptyPoolGivesNothing() throws Exception {
        // With positive effects switched off and INSTANT_HEALTH on both lists, the effect is still
        // given, as a one-tick HEAL, and counted as positive.
        config("general.positive-effects-enabled", false, "effects.positive", List.of("INSTANT_HEALTH"),
            "effects.negative", List.of("INSTANT_HEALTH"));
        start();
        Player steve = join("Steve");
        plugin.getEffectManager().applyEffectToPlayer(steve);
        assertEquals(List.of("effect: HEAL 1 ticks, amplifier 0", "chat: You received Heal I!"), steve.received().subList(0, 2));
        assertEquals(1, plugin.getStatisticsManager().getPositive());

        // With both kinds switched off the pool is empty, and applying sends nothing at all.
        config("general.negative-effects-enabled", false);
        server.console("/pxeffect reload");
        steve.received().clear();
        plugin.getEffectManager().applyEffectToPlayer(steve);
        assertEquals(List.of(), steve.received());
    }

    @Test
    void badSoundParticleAndBossBarNamesFallBack() throws Exception {
        // Unknown sound, particle, colour and style names are logged or replaced by defaults
        // without stopping the effect; the bar falls back to purple progress.
        config("general.interval", 1, "effects.negative", List.of(), "sounds.positive.sound", "NO_SOUND",
            "particles.positive.particle", "NO_PARTICLE", "boss-bar.enabled", true, "boss-bar.color", "NO_COLOR",
            "boss-bar.style", "NO_STYLE");
        start();
        Player steve = join("Steve");
        server.tick(20);
        assertTrue(gotEffect(steve));
        assertTrue(logged("Invalid sound name in config.") && logged("Invalid particle name in config."));
        assertTrue(steve.received().contains("boss bar shown:  1.0 PURPLE PROGRESS"));
    }

    // --- Statistics and persistence ---

    @Test
    void statisticsAndCountdownsAreKeptOnlyWhileTheirSettingsAreOn() throws Exception {
        // With persistence off, counting still happens in memory; switching statistics off stops
        // counting, so the second countdown end leaves the total at 1, and restart starts from 0
        // with no saved countdown.
        config("general.interval", 1, "statistics.persist", false, "persistence.restore-cooldowns", false);
        start();
        Player steve = join("Steve");
        server.tick(20);
        assertEquals(1, plugin.getStatisticsManager().getTotal());

        config("statistics.enabled", false);
        server.console("/pxeffect reload");
        server.tick(20);
        assertEquals(1, plugin.getStatisticsManager().getTotal());

        restart();
        assertEquals(0, plugin.getStatisticsManager().getTotal());
        assertFalse(plugin.getEffectManager().hasCooldownEntry(steve.getUniqueId()));
    }

    // --- Command ---

    @Test
    void reloadNeedsItsPermissionAndReportsFailure() throws Exception {
        // Without pxeffect.reload a player is refused; with no messages section the console reload
        // fails, the error is logged and the console gets a fallback line.
        start();
        Player steve = join("Steve");
        server.console("Steve /pxeffect reload");
        assertEquals("chat: You do not have permission to do that.", last(steve));

        config("messages", null);
        server.console("/pxeffect reload");
        assertTrue(logged("Error during hot-reload: config.yml has no messages section"));
        assertTrue(logged("CONSOLE chat: PXEffect could not reload its configuration; see the console."));
    }
}
