package com.sk89q.worldedit.world;

/**
 * Stand-in for a WorldEdit world: its name.
 */
public final class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
