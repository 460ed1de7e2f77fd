package org.bukkit;

/**
 * Stand-in for Bukkit's particles: the ones PXEffect's config.yml names.
 */
public enum Particle {
    SPELL_MOB,
    SMOKE_NORMAL
}
