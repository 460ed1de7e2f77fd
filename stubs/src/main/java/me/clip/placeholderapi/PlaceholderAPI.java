package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI: resolves {@code %identifier_params%} through the registered expansions.
 */
public final class PlaceholderAPI {

    /** The registered expansions by identifier. */
    public static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private PlaceholderAPI() {
    }

    /** The text with each placeholder an expansion answers replaced; the others stay as typed. */
    public static String setPlaceholders(Player player, String text) {
        return PLACEHOLDER.matcher(text).replaceAll(match -> {
            PlaceholderExpansion expansion = EXPANSIONS.get(match.group(1).toLowerCase());
            // Calls onPlaceholderRequest, skipping the onRequest that PlaceholderAPI calls first.
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, match.group(2));
            return Matcher.quoteReplacement(value == null ? match.group() : value);
        });
    }
}
