/*
 * Resolves %pxeffect_…% placeholder requests for PlaceholderAPI by reading live values from the
 * plugin's effect, statistics and config managers. Each request is matched case-insensitively
 * against a fixed set of keys. The two countdown keys read the requesting player's cooldown by
 * UUID, while the other keys are server-wide. Nothing is cached here, so each request reflects
 * current state.
 */
package dev.pawan.pxeffect.hooks;

import dev.pawan.pxeffect.PXEffectPlugin;
import dev.pawan.pxeffect.managers.MessageManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion hook.
 *
 * <p>Registers PXEffect placeholders under the {@code %pxeffect_<id>%} namespace.
 *
 * <table>
 *   <tr><th>Placeholder</th><th>Value</th></tr>
 *   <tr><td>%pxeffect_next_effect%</td><td>Time until next effect in human-readable format</td></tr>
 *   <tr><td>%pxeffect_next_effect_sec%</td><td>Seconds until next effect (integer)</td></tr>
 *   <tr><td>%pxeffect_total_effects%</td><td>Total effects applied</td></tr>
 *   <tr><td>%pxeffect_positive_effects%</td><td>Positive effects applied</td></tr>
 *   <tr><td>%pxeffect_negative_effects%</td><td>Negative effects applied</td></tr>
 *   <tr><td>%pxeffect_most_common%</td><td>Most frequently triggered effect</td></tr>
 *   <tr><td>%pxeffect_interval%</td><td>Configured interval in seconds</td></tr>
 * </table>
 */
public final class PlaceholderAPIHook extends PlaceholderExpansion {

    /**
     * The managers are fetched through this on every request rather than stored, so values read
     * are current.
     */
    private final PXEffectPlugin plugin;

    public PlaceholderAPIHook(PXEffectPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "pxeffect";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Sample Author";
    }

    @Override
    public @NotNull String getVersion() {
        // Reports the version from the plugin's descriptor.
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true; // Keep expansion registered after /papi reload
    }

    @Override
    public @Nullable String onPlaceholderRequest(@Nullable Player player, @NotNull String params) {
        // A null player yields an empty string, so even the server-wide keys resolve to empty
        // without a player.
        if (player == null) return "";

        // Lowercasing makes keys case-insensitive, so NEXT_EFFECT matches next_effect.
        return switch (params.toLowerCase()) {
            case "next_effect" -> {
                // A player with no cooldown entry reads as 0 seconds, since getRemaining defaults
                // to 0.
                long remaining = plugin.getEffectManager().getRemaining(player.getUniqueId());
                yield MessageManager.formatCountdown(remaining);
            }
            case "next_effect_sec" -> {
                long remaining = plugin.getEffectManager().getRemaining(player.getUniqueId());
                // Same value as next_effect but as a bare number, e.g. 90.
                yield String.valueOf(remaining);
            }
            case "total_effects" -> String.valueOf(plugin.getStatisticsManager().getTotal());
            case "positive_effects" -> String.valueOf(plugin.getStatisticsManager().getPositive());
            case "negative_effects" -> String.valueOf(plugin.getStatisticsManager().getNegative());
            case "most_common" -> plugin.getStatisticsManager().getMostCommonEffect();
            case "interval" -> String.valueOf(plugin.getConfigManager().getInterval());
            // Returning null tells PlaceholderAPI the key is unknown, so the placeholder text is
            // left unreplaced.
            default -> null; // Unknown placeholder
        };
    }
}
