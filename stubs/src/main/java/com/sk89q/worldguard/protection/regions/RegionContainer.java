/*
 * Here get never returns null, unlike WorldGuard's, which can.
 */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WorldGuard's RegionContainer: a region manager a world.
 */
public final class RegionContainer {

    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    public RegionManager get(World world) {
        return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
}
