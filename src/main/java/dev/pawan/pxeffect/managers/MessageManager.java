package dev.pawan.pxeffect.managers;

import dev.pawan.pxeffect.PXEffectPlugin;
import dev.pawan.pxeffect.stats.StatisticsManager;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Turns the MiniMessage texts of config.yml's messages section, with their {name} placeholders,
 * into chat lines, titles and action bars.
 */
public final class MessageManager {

    private final PXEffectPlugin plugin;
    private ConfigurationSection messages;

    public MessageManager(PXEffectPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Reads the messages section again from the plugin config; throws when config.yml has none, so
     * the old messages stay.
     */
    public void reload() {
        // requireNonNull throws before the field is assigned, so a failed reload keeps the
        // previous section. On first construction the manager fails to build.
        messages = Objects.requireNonNull(plugin.getConfig().getConfigurationSection("messages"),
                "config.yml has no messages section");
    }

    /**
     * The message under messages.key, parsed; an unknown key gives an empty component.
     */
    public Component getMessage(String key) {
        return getMessage(key, Map.of());
    }

    /**
     * The message under messages.key with each {name} replaced by its value, parsed.
     */
    public Component getMessage(String key, Map<String, String> placeholders) {
        return parse(messages.getString(key, ""), placeholders);
    }

    /**
     * Parses MiniMessage text.
     */
    public Component parse(String text) {
        return parse(text, Map.of());
    }

    /**
     * Replaces each {name} with its value, then parses the MiniMessage text.
     */
    public Component parse(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Values go in as raw text before parsing, so any tags inside a value are parsed as
            // markup. Pairs are applied in map order.
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return MiniMessage.miniMessage().deserialize(text);
    }

    /**
     * Sends the message under messages.key in chat.
     */
    public void send(Player player, String key, Map<String, String> placeholders) {
        player.sendMessage(getMessage(key, placeholders));
    }

    /**
     * Shows the two messages as title and subtitle; the times are in ticks.
     */
    public void sendTitle(Player player, String titleKey, String subtitleKey, Map<String, String> placeholders,
                          int fadeIn, int stay, int fadeOut) {
        player.showTitle(Title.title(getMessage(titleKey, placeholders), getMessage(subtitleKey, placeholders),
                Title.Times.times(ticks(fadeIn), ticks(stay), ticks(fadeOut))));
    }

    /**
     * Shows the format, with its placeholders, on the action bar.
     */
    public void sendActionBar(Player player, String format, Map<String, String> placeholders) {
        player.sendActionBar(parse(format, placeholders));
    }

    // --- Formatting ---

    /**
     * Builds a placeholder map from key, value, key, value...
     */
    public static Map<String, String> placeholders(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        // A trailing key without a value is dropped. A repeated key keeps its last value but its
        // first position in the map.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Shows seconds as minutes and seconds, such as "1m 30s", or as "45s" under a minute.
     */
    public static String formatCountdown(long seconds) {
        // 90 gives "1m 30s", 60 gives "1m 0s" and 45 gives "45s". Minutes never roll into hours,
        // so 3700 gives "61m 40s".
        return seconds >= 60 ? seconds / 60 + "m " + seconds % 60 + "s" : seconds + "s";
    }

    /**
     * The type's name in title case, as the statistics show it: FIRE_RESISTANCE gives "Fire Resistance".
     */
    public static String formatEffectName(PotionEffectType type) {
        return StatisticsManager.formatName(type.getName());
    }

    /**
     * The level players read, the Roman numeral of amplifier + 1: 0 gives "I", 4 gives "V".
     */
    public static String formatLevel(int amplifier) {
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder level = new StringBuilder();
        // Numerals are taken greedily from the largest value down: amplifier 8 gives IX, 12 gives
        // XIII. An amplifier of -1 or less, or Integer.MAX_VALUE, which overflows when 1 is added,
        // yields no numerals.
        int rest = amplifier + 1;
        for (int i = 0; i < values.length; i++) {
            for (; rest >= values[i]; rest -= values[i]) {
                level.append(numerals[i]);
            }
        }
        return level.toString();
    }

    private static Duration ticks(int ticks) {
        // At 20 ticks a second a tick is 50 ms, so 20 ticks give 1000 ms. The long multiply keeps
        // large counts from overflowing int.
        return Duration.ofMillis(ticks * 50L);
    }
}
