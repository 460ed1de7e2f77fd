package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WorldGuard's RegionManager: the regions of one world by id.
 */
public final class RegionManager {

    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedRegion region) { regions.put(region.getId(), region); }
    public Map<String, ProtectedRegion> getRegions() { return regions; }
}
