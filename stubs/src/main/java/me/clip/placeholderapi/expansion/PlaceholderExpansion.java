package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI's PlaceholderExpansion: registered under its identifier.
 */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** The value of the placeholder, or null when this expansion does not know it. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }

    public boolean unregister() {
        return PlaceholderAPI.EXPANSIONS.remove(getIdentifier().toLowerCase(), this);
    }
}
