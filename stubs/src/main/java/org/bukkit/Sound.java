package org.bukkit;

/**
 * Stand-in for Bukkit's sounds: the ones PXEffect's config.yml names.
 */
public enum Sound {
    ENTITY_PLAYER_LEVELUP,
    ENTITY_WITHER_HURT
}
